/*
 * Only holds ImageSource, which ImageProcessor reads to decide whether a failed decode ends its
 * result stream.
 */
package com.dorvetec.tigomoney.helpers.imaging;

public final class DetectionType {

    /**
     * Where the images come from: camera frames (results only) or one gallery image (a result or
     * an error).
     */
    public enum ImageSource {
        CAMERA_LIVE_DETECTION,
        FILE_FROM_GALLERY
    }

    private DetectionType() {
    }
}
