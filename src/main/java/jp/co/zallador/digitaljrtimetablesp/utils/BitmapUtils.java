package jp.co.zallador.digitaljrtimetablesp.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio. For example,
     * 2048x1536 into 324x300 gives 324x243.
     */
    public static Bitmap scaleBitmapAndKeepRation(Bitmap bitmap, int width, int height) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.round(bitmap.getWidth() * ratio);
        int scaledHeight = Math.round(bitmap.getHeight() * ratio);
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
