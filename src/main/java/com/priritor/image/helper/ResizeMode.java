/*
 * Resize modes: automatic, fit to width, or fit to height.
 */
package com.priritor.image.helper;

public enum ResizeMode {
    AUTOMATIC, FIT_TO_WIDTH, FIT_TO_HEIGHT
}
