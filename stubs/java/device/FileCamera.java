package device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Stand-in for the device camera (android.hardware.Camera / CameraX; a device, none here). Its
 * frames are the image file named by FileCamera.setImage(path), by default by the system property
 * "camera.image": decoded anew for each frame, shown on the preview display and handed to the
 * preview callback on the main thread, one at start and then every 100 ms until stopPreview.
 * With no image (or an unreadable one) it delivers no frames.
 */
public final class FileCamera {

    public interface PreviewCallback {
        /**
         * Frames arrive as decoded Bitmaps, unlike android.hardware.Camera, whose onPreviewFrame
         * gets raw byte[] data and the Camera.
         */
        void onPreviewFrame(Bitmap frame);
    }

    private static volatile String image = System.getProperty("camera.image");

    public static void setImage(String path) {
        image = path;
    }

    /**
     * Never fails here, unlike Camera.open(), which throws RuntimeException when the camera is
     * busy or unavailable.
     */
    public static FileCamera open() {
        return new FileCamera();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PreviewCallback callback;

    private ImageView display;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            final Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image);
            handler.postDelayed(this, 100);
            if (bitmap == null) return;
            if (display != null) display.setImageBitmap(bitmap);
            if (callback != null) callback.onPreviewFrame(bitmap);
        }
    };

    private FileCamera() {
    }

    public void setPreviewCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public void setPreviewDisplay(ImageView display) {
        this.display = display;
    }

    public void startPreview() {
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    public void stopPreview() {
        handler.removeCallbacks(frame);
    }

    public void release() {
        stopPreview();
        callback = null;
        display = null;
    }
}
