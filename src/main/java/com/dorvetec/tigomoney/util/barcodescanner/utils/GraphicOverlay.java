/*
 * Keeps the points last passed to show and draws each one as a small green circle, scaled from
 * frame coordinates to this view's size.
 */
package com.dorvetec.tigomoney.util.barcodescanner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

/**
 * Drawn over the camera preview: marks the points of the last code found in a frame.
 */
public class GraphicOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ResultPoint[] points = new ResultPoint[0];

    /**
     * Both sizes start at 1, so drawing before the first show never divides by zero; with no
     * points, nothing is drawn anyway.
     */
    private float frameWidth = 1;

    private float frameHeight = 1;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
    }

    /**
     * Points are in the coordinates of a frame of the given size.
     */
    public void show(ResultPoint[] points, int frameWidth, int frameHeight) {
        this.points = points;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // postInvalidate lets show be called from outside the main thread, such as from a frame
        // callback.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ResultPoint p : points) {
            // Example: a point at 320,240 in a 640 by 480 frame is drawn at 540,405 on a 1080 by
            // 810 view.
            canvas.drawCircle(p.getX() * getWidth() / frameWidth, p.getY() * getHeight() / frameHeight, 8f, paint);
        }
    }
}
