/*
 * Decodes a QR code from each bitmap handed to process and pushes its text into one hot stream,
 * marking the found points on the overlay first. The image source chosen at construction decides
 * what a miss does. process runs synchronously on the caller's thread, and subscribers receive the
 * text on that same thread.
 */
package com.dorvetec.tigomoney.helpers.imaging;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvetec.tigomoney.util.barcodescanner.utils.GraphicOverlay;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Reads QR codes from bitmaps (camera frames or a gallery image) and emits their text.
 */
public class ImageProcessor {

    /**
     * TRY_HARDER trades decode time for finding codes in harder images; every decode shares this
     * one map.
     */
    private static final Map<DecodeHintType, ?> HINTS = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    private final DetectionType.ImageSource imageSource;

    /**
     * A PublishSubject gives each text only to those subscribed at that moment, and once onError
     * has been sent, later texts are dropped.
     */
    private final PublishSubject<String> subject = PublishSubject.create();

    private final QRCodeReader reader = new QRCodeReader();

    public ImageProcessor(Context context, DetectionType.ImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public Observable<String> getSubject() {
        return subject;
    }

    /**
     * Returns the same stream as getSubject.
     */
    public Observable<String> detectionResults() {
        return subject;
    }

    /**
     * Emits the decoded text. A frame without a code emits nothing; a gallery image without one
     * ends the results with the NotFoundException.
     */
    public void process(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Uses one int per pixel: a 640x480 frame needs 307,200 ints, about 1.2 MB, on every call.
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), HINTS);
            // graphicOverlay must not be null once a code is found.
            graphicOverlay.show(result.getResultPoints(), width, height);
            subject.onNext(result.getText());
        } catch (ReaderException e) {
            if (imageSource == DetectionType.ImageSource.FILE_FROM_GALLERY) {
                subject.onError(e);
            }
        }
    }
}
