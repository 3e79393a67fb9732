/*
 * Loads an image file into a Bitmap, downscaling only when the file's byte size exceeds the limit
 * in a default ImageOptions. A large file is decoded in two passes: a bounds-only pass reads its
 * dimensions, then a sampled pass reduces the pixel count. If the sampled bitmap still exceeds the
 * side limit, the private resize scales it to the target width or height while keeping the aspect
 * ratio. writeToFile hands the bitmap to ImageUtils.
 */
package com.priritor.image.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class ImageHelper {

    /**
     * Wenn die Größe das Limit überschreitet, wird der Vorgang durchgeführt.
     *
     * @param file Image-Datei-Objekt.
     * @return bmp als {@link Bitmap} object, oder null wenn das Bild nicht dekodiert werden kann.
     */
    public static Bitmap resize(File file) {
        // All limits and modes come from the builder's defaults; nothing here is configurable by
        // the caller.
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        ImageOptions imageOptions = new ImageOptions(imageOptionsBuilder);

        boolean needResize = false;
        // A missing file skips resizing, and decodeFile then returns null.
        if (file.exists()) {
            long size = file.length();
            if (size > imageOptions.getFileSize()) {
                needResize = true;
            }
        }

        if (needResize) {
            int w = imageOptions.getImageWidth();
            int h = imageOptions.getImageHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // A target of -1 means the source dimension is used.
            if (w == -1) {
                w = options.outWidth;
            }

            if (h == -1) {
                h =  options.outHeight;
            }

            int outH = options.outHeight;
            int outW = options.outWidth;

            //выбываем коэфф. сжатия изображения
            int inSampleSize = 1;
            // Sampling is based on the shorter side. For example, a 4000x3000 source with
            // 1000x1000 targets gives round(3000/1000) = 3; the decoder rounds this down to the
            // power of two 2, giving about 2000x1500.
            if (outH > h || outW > w) {
                if (outW > outH) {
                    inSampleSize = Math.round((float) outH / h);
                } else {
                    inSampleSize = Math.round((float) outW / w);
                }
            }

            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;

            //преобразуем файл в предработное изображение
            Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (sampledSrcBitmap == null) {
                return null;
            }

            boolean needLimiteWH = false;
            if (sampledSrcBitmap != null) {
                // Oversized means either side exceeds the limit by more than 256 pixels; with a
                // limit of 1024, a height of 1400 gives 1144 > 1024.
                needLimiteWH = sampledSrcBitmap.getHeight() - 256 > imageOptions.getLimiteImageSize()
                        || sampledSrcBitmap.getWidth() - 256 > imageOptions.getLimiteImageSize();
            }

            if (needLimiteWH) {
                return resize(sampledSrcBitmap, imageOptions);
            } else {
                // Otherwise the sampled bitmap is dropped and the file is decoded again at full
                // size, without options.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

        } else {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
    }

    private static Bitmap resize(Bitmap sampledSrcBitmap, ImageOptions imageOptions) {
        int w = imageOptions.getImageWidth();
        int h = imageOptions.getImageHeight();
        ResizeMode resizeMode = imageOptions.getResizeMode();

        int sw = sampledSrcBitmap.getWidth();
        int sh = sampledSrcBitmap.getHeight();

        // Landscape images fit to width, and all other orientations fit to height.
        if (resizeMode == null || resizeMode == ResizeMode.AUTOMATIC) {
            ImageOrientation imageOrientation = ImageOrientation.getOrientation(sw, sh);
            if (imageOrientation == ImageOrientation.LANDSCAPE) { 
                resizeMode = ResizeMode.FIT_TO_WIDTH;
            } else {
                resizeMode = ResizeMode.FIT_TO_HEIGHT;
            }
        }

        if (resizeMode == ResizeMode.FIT_TO_WIDTH) {
            // For example, with sw = 2000, sh = 1500 and w = 1000, the scale is 2.0 and h =
            // ceil(750) = 750, giving 1000x750; any other mode keeps the configured w and h.
            double scale = (double) sw / (double) w;
            double sampledSrcBitmapH = (double)sh / scale;
            h = (int) Math.ceil(sampledSrcBitmapH);
        } else if (resizeMode == ResizeMode.FIT_TO_HEIGHT) {
            double scale = (double) sh / (double) h;
            double sampledSrcBitmapW = (double)sw / scale;
            w = (int) Math.ceil(sampledSrcBitmapW);
        }
        
        return Bitmap.createScaledBitmap(sampledSrcBitmap, w, h, true);
    }

    /**
     * Bitmap in eine Datei schreiben.
     *
     * @param bitmap     Das Bild.
     * @param outputFile The path to write the output file to.
     * @param quality    Wird nicht verwendet; es wird immer die Qualität 60 geschrieben.
     * @return True - Datei wurde erfolgreich erzeugt; <br/>
     * false -  Ein unerwarteter Fehler ist aufgetreten.
     */
    public static boolean writeToFile(Bitmap bitmap, File outputFile, int quality) {
        return ImageUtils.writeToFile(bitmap, outputFile, 60);
    }
}
