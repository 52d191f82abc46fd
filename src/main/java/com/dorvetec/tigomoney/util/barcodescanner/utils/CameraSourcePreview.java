/*
 * Fills itself with one center-cropped ImageView and lends it to a CameraProcessor as the preview
 * target. start remembers that processor so stop can halt the same preview.
 */
package com.dorvetec.tigomoney.util.barcodescanner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Shows the camera frames and runs the camera between start and stop.
 */
public class CameraSourcePreview extends FrameLayout {

    private final ImageView display;

    private CameraProcessor cameraProcessor;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        display = new ImageView(context);
        display.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The overlay is the one the processor draws on (given to CameraProcessor already).
     */
    public void start(CameraProcessor cameraProcessor, GraphicOverlay graphicOverlay) throws IOException {
        this.cameraProcessor = cameraProcessor;
        cameraProcessor.start(display);
    }

    public void stop() {
        // A stop before any start does nothing; after stop, the processor keeps its camera open
        // until it is released.
        if (cameraProcessor != null) {
            cameraProcessor.stop();
        }
    }
}
