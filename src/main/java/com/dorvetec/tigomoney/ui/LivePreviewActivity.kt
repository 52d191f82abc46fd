/*
 * Runs a live camera preview that scans through an ImageProcessor and hands the first detection
 * result back to the calling activity. On creation it checks every permission the app's package
 * declares and requests any that are missing. It starts processing once all of them are granted,
 * and onResume also starts processing and attaches the camera to the preview view. The lifecycle
 * callbacks stop the preview on pause, drop the result subscription on stop and release the camera
 * on destroy.
 */
package com.dorvetec.tigomoney.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.annotation.KeepName
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.helpers.imaging.DetectionType
import com.dorvetec.tigomoney.helpers.imaging.ImageProcessor
import com.dorvetec.tigomoney.util.barcodescanner.utils.CameraProcessor
import com.dorvetec.tigomoney.util.barcodescanner.utils.CameraSourcePreview
import com.dorvetec.tigomoney.util.barcodescanner.utils.GraphicOverlay
import io.reactivex.disposables.Disposable
import java.io.IOException

@KeepName
class LivePreviewActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Created lazily by startProcessing and cleared when the preview fails to start.
     */
    private var cameraSource: CameraProcessor? = null
    private var preview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private lateinit var imageProcessor: ImageProcessor
    private var disposable: Disposable? = null
    /**
     * Only used in the error log written when the image processor cannot be created.
     */
    private var scanningTitle: String = "Barcode Scanning"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("LivePreviewActivity", "onCreate")
        setContentView(R.layout.activity_vision_live_preview)
        preview = findViewById<CameraSourcePreview>(R.id.preview_view)
        if (preview == null) {
            Log.d("LivePreviewActivity", "Preview is null")
        }
        graphicOverlay = findViewById<GraphicOverlay>(R.id.graphic_overlay)
        if (graphicOverlay == null) {
            Log.d("LivePreviewActivity", "graphicOverlay is null")
        }

        // With no declared permissions this check passes, since all on an empty array is true.
        if (hasAllPermissions()) {
            startProcessing(scanningTitle)
        } else {
            requestMissingPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any failure while releasing is logged with its cause instead of being thrown from
            // onDestroy.
            cameraSource?.release()
        }catch (e: Exception){
           Log.e("LivePreviewActivity", "Error on destroy LivePreviewActivity: " + e.cause)
        }
    }

    public override fun onResume() {
        super.onResume()
        startProcessing(scanningTitle)
        // Attaches the camera source to the preview view, and does nothing if startProcessing left
        // no camera source.
        startPreview()
    }

    override fun onPause() {
        super.onPause()
        preview?.stop()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The request code is not checked; processing starts only if every declared permission is
        // now granted.
        if (hasAllPermissions()) {
            startProcessing(scanningTitle)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun hasAllPermissions(): Boolean {
        return getRequiredPermissions().all { isPermissionGranted(this, it) }
    }

    private fun startProcessing(title: String) {
        // Reuses the existing camera source across calls, so only the image processor is rebuilt
        // each time.
        if (cameraSource == null) {
            cameraSource = CameraProcessor(this@LivePreviewActivity, graphicOverlay)
        }

        try {
            with(ImageProcessor(this@LivePreviewActivity, DetectionType.ImageSource.CAMERA_LIVE_DETECTION)) {
                imageProcessor = this
                // onCreate and onResume both start processing, so the earlier subscription ends.
                disposable?.dispose()
                // Both a result and an error end the activity, and an error returns a null barcode
                // text.
                disposable = detectionResults()
                        .subscribe({ returnResult(it) },
                                { returnResult(null) })

                // The non-null assertion holds because the camera source was created above if it
                // was absent.
                cameraSource!!.setProcessor(this)
            }
        } catch (e: Exception) {
            Log.e("LivePreviewActivity", "Can not create image processor: " + title, e)
            Toast.makeText(
                    applicationContext,
                    "Se produjo un error, intente nuevamente: " + e.message,
                    Toast.LENGTH_LONG)
                    .show()
        }
    }

    private fun getRequiredPermissions(): Array<String> {
        return try {
            // Reads every permission declared in this package's manifest; a null or empty list, or
            // any lookup failure, gives an empty array.
            packageManager
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                    .requestedPermissions
                    .takeIf { it?.isEmpty() == false } ?: arrayOf()
        } catch (e: Exception) {
            arrayOf<String>()
        }
    }

    private fun requestMissingPermissions() {
        ArrayList<String>().apply {
            getRequiredPermissions().forEach {
                if (!isPermissionGranted(this@LivePreviewActivity, it)) add(it)
            }

            if(isNotEmpty()) {
                // Request code 1 is passed, but onRequestPermissionsResult ignores it.
                ActivityCompat.requestPermissions(this@LivePreviewActivity, toTypedArray(), 1)
            }
        }
    }

    private fun returnResult(barcodeText: String?) {
        val detectionIntent = Intent()
        // The scanned text travels under the "data" extra, and RESULT_OK is set even when it is
        // null after a detection error.
        detectionIntent.putExtra("data", barcodeText)

        setResult(Activity.RESULT_OK, detectionIntent)
        finish()
    }

    private fun startPreview() {
        val cameraSource = this.cameraSource ?: return

        try {
            if (preview == null) {
                Log.d("LivePreviewActivity", "resume: Preview is null")
            }
            if (graphicOverlay == null) {
                Log.d("LivePreviewActivity", "resume: graphOverlay is null")
            }

            preview!!.start(cameraSource, graphicOverlay)
        } catch (e: IOException) {
            Log.e("LivePreviewActivity", "Unable to start camera source.", e)
            // Releasing and clearing the camera source lets the next startProcessing create a
            // fresh one.
            cameraSource.release()
            this.cameraSource = null
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops result delivery while the activity is hidden; onResume subscribes again through
        // startProcessing.
        disposable?.dispose()
    }

    companion object PermissionChecker {
        private fun isPermissionGranted(context: Context, permission: String?): Boolean {
            return if (ContextCompat.checkSelfPermission(context, permission!!) == PackageManager.PERMISSION_GRANTED) {
                Log.i("LivePreviewActivity", "Permission granted: $permission")
                true
            } else {
                Log.i("LivePreviewActivity", "Permission NOT granted: $permission")
                false
            }
        }
    }
}
