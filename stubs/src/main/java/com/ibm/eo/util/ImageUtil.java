/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image compression for screenshots.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Scales the bitmap to percentSize percent of its size and compresses it at percentQuality.
     */
    public static ByteArrayOutputStream compressImage(Bitmap bitmap, String name, int percentSize, int percentQuality,
            Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap scaled = bitmap;
        if (percentSize > 0 && percentSize != 100) {
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * percentSize / 100),
                    Math.max(1, bitmap.getHeight() * percentSize / 100), true);
        }
        scaled.compress(format, percentQuality, out);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        LogInternal.log("Compressed " + name + " to " + out.size() + " bytes");
        return out;
    }
}
