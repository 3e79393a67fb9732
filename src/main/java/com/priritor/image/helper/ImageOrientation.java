/*
 * Wider than tall is landscape; a square counts as portrait.
 */
package com.priritor.image.helper;

public enum ImageOrientation {
    LANDSCAPE, PORTRAIT;

    public static ImageOrientation getOrientation(int width, int height) {
        return width > height ? LANDSCAPE : PORTRAIT;
    }
}
