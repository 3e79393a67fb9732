package com.priritor.image.helper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {

    /** Writes the bitmap as JPEG; false on any error. */
    public static boolean writeToFile(Bitmap bitmap, File outputFile, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the bitmap is written or not; nothing more to do
                }
            }
        }
    }
}
