/*
 * Snapshots a view's current drawing into a bitmap that the caller then owns.
 */
package com.dorvetec.tigomoney.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class ViewCapture {

    private ViewCapture() {
    }

    /**
     * Draws the view, at its current size, into a new bitmap.
     */
    public static Bitmap bitmapOf(View view) {
        // Each side is kept at least 1 because createBitmap rejects zero, so a view not yet laid
        // out yields a blank 1x1 bitmap. At 4 bytes a pixel, 1080x1920 costs about 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
