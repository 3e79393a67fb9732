/*
 * Immutable set of resize settings copied from a Builder: file size, width, height, a size limit
 * and a resize mode.
 */
package com.priritor.image.helper;

/** Options for {@link ImageHelper#resize(java.io.File)}; -1 on a side means no limit there. */
public class ImageOptions {

    private final long fileSize;
    private final int imageWidth;
    private final int imageHeight;
    private final int limiteImageSize;
    private final ResizeMode resizeMode;

    /**
     * Public, so an instance can be built straight from a Builder holding its defaults.
     */
    public ImageOptions(Builder builder) {
        fileSize = builder.fileSize;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        limiteImageSize = builder.limiteImageSize;
        resizeMode = builder.resizeMode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getLimiteImageSize() {
        return limiteImageSize;
    }

    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    public static class Builder {
        /**
         * Defaults: 1024 * 1024 for file size, 1000 for width, height and the size limit, and
         * AUTOMATIC mode.
         */
        private long fileSize = 1024 * 1024;
        private int imageWidth = 1000;
        private int imageHeight = 1000;
        private int limiteImageSize = 1000;
        private ResizeMode resizeMode = ResizeMode.AUTOMATIC;
    }
}
