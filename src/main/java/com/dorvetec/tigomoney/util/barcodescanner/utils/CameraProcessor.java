/*
 * Owns one FileCamera. start opens it on first use and attaches a frame callback that hands each
 * frame and the overlay to the current processor. stop only halts the preview, and release closes
 * the camera so the next start opens a new one.
 */
package com.dorvetec.tigomoney.util.barcodescanner.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.dorvetec.tigomoney.helpers.imaging.ImageProcessor;

import device.FileCamera;

/**
 * The camera source: opens the camera, shows its preview and hands every frame to the processor.
 */
public class CameraProcessor {

    private final GraphicOverlay graphicOverlay;

    private FileCamera camera;

    private ImageProcessor processor;

    public CameraProcessor(Activity activity, GraphicOverlay graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    public void setProcessor(ImageProcessor processor) {
        this.processor = processor;
    }

    void start(ImageView display) {
        if (camera == null) {
            camera = FileCamera.open();
            camera.setPreviewCallback(frame -> {
                // The processor is read on every frame, so setProcessor can swap it while the
                // camera runs; with none set, frames are dropped.
                if (processor != null) processor.process(frame, graphicOverlay);
            });
        }
        // Set on every start, so a later start may show the preview in a different view.
        camera.setPreviewDisplay(display);
        camera.startPreview();
    }

    void stop() {
        if (camera != null) camera.stopPreview();
    }

    public void release() {
        if (camera != null) camera.release();
        camera = null;
    }
}
