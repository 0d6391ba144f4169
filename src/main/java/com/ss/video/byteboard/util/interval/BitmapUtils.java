/*
 * Bitmap helpers: decodes the image files of backgrounds and image actions, sampled down to at
 * most MAX_SIDE, and draws a view into a bitmap for snapshots.
 */
package com.ss.video.byteboard.util.interval;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

public class BitmapUtils {

    /**
     * Longest side a decoded image keeps; larger files are sampled down by powers of two.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Null when the path is empty, names no file or does not decode.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Draws the view as laid out into a new bitmap of its size; null while it has no size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
