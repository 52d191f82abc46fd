/*
 * Shows the user's personal QR page in a WebView, lets them share a captured image of that page,
 * and starts a QR payment from a camera shot, a live scan or a gallery image. The pay button leads
 * to showCodeSourceDialog, which starts another activity for a result. onActivityResult hands the
 * image, URI or scanned text to QrScanViewModel, and the observers registered in observeViewModels
 * route each Resource to handleQrResult and then, when fees apply, to handleFeeResult before
 * HomeActivity opens the confirmation. qrCodeSource, selectedTransaction and progressDialog carry
 * state between these steps and lifecycle callbacks.
 */
package com.dorvetec.tigomoney.ui.home

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.core.ErrorCodes
import com.dorvetec.tigomoney.core.NetworkEvents
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.login.ApiException
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.helpers.Config
import com.dorvetec.tigomoney.helpers.JuvoPhone
import com.dorvetec.tigomoney.helpers.ServerSettings
import com.dorvetec.tigomoney.helpers.ViewCapture
import com.dorvetec.tigomoney.analytics.Analytics
import com.dorvetec.tigomoney.ui.BaseFragment
import com.dorvetec.tigomoney.ui.DialogUtils
import com.dorvetec.tigomoney.ui.LivePreviewActivity
import com.dorvetec.tigomoney.ui.ProgressDialog
import com.dorvetec.tigomoney.viewmodel.QrScanViewModel
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory
import com.dorvetec.tigomoney.viewmodel.resource.Resource
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * Must be hosted by HomeActivity, because several methods cast requireActivity() or activity to it
 * and would throw a ClassCastException otherwise.
 */
class QrPaymentFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so it exists before onCreateView registers observers on it.
     */
    private lateinit var typeViewModel: QrScanViewModel
    /**
     * Created only in onViewCreated; onActivityResult, the result handlers and onDestroyView all
     * assume that has already happened.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Holds the scanned QR result while its fee is requested, so handleFeeResult can pair this
     * transaction with the fee from the separate fee response.
     */
    private var selectedTransaction: QrResult? = null
    /**
     * Set when the user picks camera or gallery and restored from saved state; it selects the
     * analytics event names for success, failure and cancel.
     */
    private lateinit var qrCodeSource : QrCodeSource

   
    /**
     * Renders the WebView to a bitmap, writes it as a JPEG to the app cache and shares it through
     * a content URI with ACTION_SEND; a FileNotFoundException while opening the file shows an
     * error toast.
     */
    private fun saveAndShareReceipt() {
        var out: FileOutputStream? = null
        try {
            val dirs = requireContext().cacheDir
            // The fixed name means each share overwrites the previous capture.
            val file = File(dirs, "receipt.jpeg")
            file.setReadable(true, false)
            out = FileOutputStream(file)
            ViewCapture.bitmapOf(requireView().findViewById<WebView>(R.id.webQR)).compress(Bitmap.CompressFormat.JPEG, 100, out)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            val context = requireContext().applicationContext
            // getUriForFile needs a FileProvider registered under this authority, built as the
            // package name plus ".provider".
            val provId = context.packageName + ".provider"
            Timber.d("provId:%s", provId)
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), provId,file))
            requireContext().startActivity(intent)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Toast.makeText(requireContext(),getString(R.string.qr_transactions_share_error),Toast.LENGTH_LONG).show()
        }
        finally {
            // Closing in finally releases the stream whether or not compression succeeded; a close
            // failure is only logged.
            try {
                out?.close()
            } catch (e: IOException) {
                Timber.e(e, "no space for file")
            }
        }
    }

    /**
     * Splits the full name on runs of whitespace and joins the first letters of the first two
     * words, e.g. "Ana Maria Lopez" gives "AM", "Ana" gives "A", and a null name gives "".
     */
    private fun getInitials(): String {
        return  UserSession.getFullName()?.split("\\s+".toRegex())?.let {
            "${it[0].take(1)}${if (it.size > 1) {
                it[1].take(1)
            } else {
                ""
            }}"
        } ?: ""
    }

    /**
     * Used when no separate fee request is made, so the fee comes from the scanned result itself.
     */
    private fun openPaymentConfirmation(result: QrResult) {
        (requireActivity() as HomeActivity).openQrPaymentConfirmation(result, result.fee())
    }

    /**
     * Both observers are tied to the view lifecycle, so results are only delivered while the view
     * exists.
     */
    private fun observeViewModels() {
        typeViewModel.getQrResult().observe(viewLifecycleOwner, Observer<Resource<QrResult>> { resource ->
            if (resource.isSuccess()) {
                resource.onSuccess {
                    // A successful scan is accepted only when the calling code of the account's
                    // international number equals the app's country calling code; any other
                    // account is turned into a CASTING_ERROR failure.
                    if (JuvoPhone.getCallingCode(JuvoPhone.toInternationalNumber(it.account())) == JuvoPhone.getCountryCallingCode()) {
                        val eventName = when(qrCodeSource) {
                            QrCodeSource.CAMERA -> "Scan Succeeded"
                            QrCodeSource.ATTACHED_IMAGE -> "Image Upload Succeeded"
                        }
                        trackEvent(eventName)
                        handleQrResult(it)
                    } else {
                        // The locally built exception makes handleQrResult show the invalid-QR
                        // dialog, the same one used for casting errors from the view model.
                        val e = ApiException(ErrorCodes.CASTING_ERROR, null, null)
                        Analytics.trackWithProperties(
                            context, "Wrong Target Country in QR", mapOf(
                                "journey" to "QR Pay",
                                "error_id" to e.code().toString(),
                                "error_message" to (e.displayMessage ?: "")
                            )
                        )
                        handleQrResult(null, e)
                    }

                }
            } else {
                // Failures are reported under a name chosen by the current source, then shown
                // through the same error path as successes.
                resource.onError {
                    val eventName = when(qrCodeSource) {
                        QrCodeSource.CAMERA -> "Scan Failed"
                        QrCodeSource.ATTACHED_IMAGE -> "Image Upload Failed"
                    }
                    Analytics.trackWithProperties(
                        context, eventName, mapOf(
                            "journey" to "QR Pay",
                            "error_id" to it.code().toString(),
                            "error_message" to (it.displayMessage ?: "")
                        )
                    )
                    handleQrResult(null, it)
                }
            }
        })

        // Fee responses carry a QrResult whose fee is combined with selectedTransaction in
        // handleFeeResult.
        typeViewModel.getFeeResult().observe(viewLifecycleOwner, Observer<Resource<QrResult>> { resource ->
            if (resource.isSuccess()) {
                resource.onSuccess {handleFeeResult(it)}
            } else { resource.onError { handleFeeResult(null, it)} }
        })
    }

    /**
     * Both READ_EXTERNAL_STORAGE and CAMERA must be granted; if either is missing, both are
     * requested with code 113, and onRequestPermissionsResult calls this method again once all are
     * granted.
     */
    private fun showCodeSourceDialog() {
        when {
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                val items = arrayOf<CharSequence>(getString(R.string.qr_take_picture), getString(R.string.qr_choose_photo_from_gallery), getString(R.string.qr_cancel))
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.qr_choose_code_source))
                    .setItems(items) { dialog, which ->
                        if (which == 0 || which == 1 || which == 2) {
                            try {
                                if (which == 2){
                                    dialog.dismiss()
                                    trackEvent("Scan Cancelled")
                                }else {
                                    when (which) {
                                        0 -> {
                                            qrCodeSource = QrCodeSource.CAMERA
                                            // With live detection on, LivePreviewActivity returns
                                            // scanned text under request 114; otherwise the system
                                            // camera returns a thumbnail bitmap under request 111.
                                            if (Config.FeatureFlags3.isLiveDetectionEnabled()) {
                                                startActivityForResult(Intent(context, LivePreviewActivity::class.java), 114)
                                            } else {
                                                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 111)
                                            }
                                        }

                                        1 -> {
                                            qrCodeSource = QrCodeSource.ATTACHED_IMAGE
                                            val photoPickerIntent = Intent()
                                            photoPickerIntent.type = "image/*"
                                            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                                            startActivityForResult(photoPickerIntent, 112)
                                        }
                                    }
                                    dialog.dismiss()
                                }
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.qr_no_app_to_pick_image),
                                    Toast.LENGTH_SHORT
                                ).show()
                                trackEvent("Scan Failed")
                            }
                        }
                    }
                    .show()
            }
            else -> requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), 113
            )
        }
    }

    /**
     * A zero amount skips the fee request and opens confirmation at once; e.g. amount 0L goes
     * straight to openPaymentConfirmation, while 500L first calls requestQrFee.
     */
    private fun submitQrPayment(qrResult: QrResult) {
        if (qrResult.amount() != 0L) {
            typeViewModel.requestQrFee(qrResult.qrId(), qrResult.amount(), qrResult.account())
        } else {
            openPaymentConfirmation(qrResult)
        }
    }

    /**
     * Error dialogs are chosen in order: casting error, expired code, server display message, then
     * a generic read error.
     */
    private fun handleQrResult(qrResult: QrResult?, qrError: ApiException? = null) {
        if (qrResult != null) {
            selectedTransaction = qrResult

            if (Config.FeatureFlags3.isQrFeeEnabled()) {
                submitQrPayment(qrResult)
            } else {
                openPaymentConfirmation(qrResult)
            }
        } else {
            // The dialog is dismissed here only for failures; on the fee path it is dismissed
            // later by handleFeeResult.
            progressDialog.dismiss()
            if (qrError != null && qrError.code() == ErrorCodes.CASTING_ERROR) {
                DialogUtils.showErrorDialog(
                    requireContext(),
                    R.string.error_dialog_title, R.string.invalid_qr_code_in_live_detection_flow
                )
            } else if (qrError != null && qrError.code() == ErrorCodes.EXPIRATION_DATE_ERROR) {
                val errorMessage = getString(R.string.invalid_expiration_date_qr_code)
                DialogUtils.showErrorMessageDialog(requireContext(), R.string.error_dialog_title, errorMessage)
                Analytics.trackQrExpired(context, null, "null", errorMessage)
            } else if (qrError?.displayMessage != null) {
                DialogUtils.showErrorMessageDialog(
                    requireContext(),
                    R.string.error_dialog_title,
                    qrError.displayMessage
                )
            } else {
                DialogUtils.showErrorDialog(
                    requireContext(),
                    R.string.error_dialog_title, R.string.qr_transaction_read_error
                )
            }
        }
    }

    /**
     * Always dismisses the progress dialog first, then opens confirmation with the stored
     * transaction or shows the fee error.
     */
    private fun handleFeeResult(qrTransaction: QrResult?,
                                feeError: ApiException? = null) {
        progressDialog.dismiss()
        if (qrTransaction != null) {
            (requireActivity() as HomeActivity).openQrPaymentConfirmation(selectedTransaction, qrTransaction.fee())
        } else {
            if (feeError?.displayMessage != null) {
                DialogUtils.showErrorMessageDialog(
                    requireContext(),
                    R.string.error_dialog_title,
                    feeError.displayMessage
                )
            } else {
                DialogUtils.showErrorDialog(
                    requireContext(), R.string.error_dialog_title,
                    R.string.qr_transaction_request_fee_error
                )
            }
        }
    }

    /**
     * Adds the shared "journey" property so every event from this screen is grouped under "QR
     * Pay".
     */
    private fun trackEvent(eventName: String) {
        Analytics.trackWithProperties(
            context, eventName, mapOf(
                "journey" to "QR Pay"
            )
        )
    }

    /**
     * Does nothing when the view or the progress bar is absent.
     */
    fun hideProgressBar() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Each request code matches one launcher: 111 system camera, 112 gallery, 114 live scan.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Prepared before any branch runs, so show() in the camera and gallery branches finds it
        // ready.
        progressDialog.prepare()
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                // The non-null assertions and the cast sit inside the try, so missing extras end
                // in the toast and a "Scan Failed" event.
                val imageBitmap = data!!.extras!!["data"] as Bitmap?
                typeViewModel.processImage(imageBitmap, null, requireContext())
                progressDialog.show()
                trackEvent("Scan Attempted")
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.error_please_try_again),
                    Toast.LENGTH_SHORT
                ).show()
                trackEvent("Scan Failed")
            }
        } else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            try {
                // Under live detection the gallery URI goes to loadGalleryImage, and a null URI
                // loads nothing.
                if (Config.FeatureFlags3.isLiveDetectionEnabled()) {
                    data?.data?.let { uri ->
                        typeViewModel.loadGalleryImage(uri, requireContext())
                    }
                } else {
                    typeViewModel.processImage(null, data?.data, requireContext())
                }
                progressDialog.show()
                trackEvent("Image Upload Attempted")
            } catch (ex: Exception) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.error_please_try_again),
                    Toast.LENGTH_SHORT
                ).show()
                trackEvent("Image Upload Failed")
            }
        } else if (requestCode == 114 && resultCode == Activity.RESULT_OK) {
            // This branch is outside any try, so missing extras here throw instead of showing a
            // toast.
            val scannedContent = data!!.extras!!.getString("data")
            trackEvent("Scan Attempted")
            typeViewModel.validateQrCode(scannedContent, getString(R.string.personal_qr_code))
        } else if (resultCode == Activity.RESULT_CANCELED) {
            val eventName = when(qrCodeSource) {
                QrCodeSource.CAMERA -> "Scan Cancelled"
                QrCodeSource.ATTACHED_IMAGE -> "Image Upload Canceled"
            }
            trackEvent(eventName)
        }
    }

    /**
     * The view model is scoped to this fragment, so it survives configuration changes together
     * with any pending result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated screen keeps the source of the result its retained view model redelivers.
        (savedInstanceState?.getSerializable("qrCodeSource") as QrCodeSource?)?.let { qrCodeSource = it }
        typeViewModel =
            ViewModelProviders.of(this, ViewModelFactory())
                .get(QrScanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observers are registered before the layout is inflated and returned.
        observeViewModels()
        return inflater.inflate(R.layout.fragment_qr_transaction_type, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The guard is needed because the property stays uninitialized until the user picks a
        // source.
        if (::qrCodeSource.isInitialized) outState.putSerializable("qrCodeSource", qrCodeSource)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps the progress dialog from outliving the view it was created for.
        progressDialog.dismiss()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 113) {
            // An empty grantResults array also counts as all granted; showCodeSourceDialog then
            // checks the permissions again itself.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                showCodeSourceDialog()
            } else {
                Toast.makeText(context, "Faltan algunos permisos por ser otorgados", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity?)!!.setBalanceVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created with the fragment's context each time the view is built, replacing any earlier
        // instance.
        progressDialog = ProgressDialog(context, getString(R.string.progress_mesg))
        (activity as HomeActivity?)?.run {
            setActionBarTitle(getString(R.string.qr_transactions_title))
        }
        val profileTextView = requireView().findViewById<TextView>(R.id.tvwInitials)
        // Upper-cased with the default locale, so the result follows the device's casing rules.
        profileTextView.text = getInitials().toUpperCase(Locale.getDefault())
        val msisdnTextView = requireView().findViewById<TextView>(R.id.tvwPersonalCode)
        msisdnTextView.text = getString(
            R.string.qr_transaction_personal, JuvoPhone.toNationalDigits(UserSession.getMsisdn()))
        val webViewClient: WebViewClient = QrWebViewClient()
        val webQR = requireView().findViewById<WebView>(R.id.webQR)
        webQR.webViewClient = webViewClient
        webQR.webChromeClient = WebChromeClient()
        // With overview mode and a wide viewport, the tiny initial scale makes the page open
        // zoomed out to fit the view width.
        webQR.setInitialScale(1)
        webQR.settings.loadWithOverviewMode = true
        webQR.settings.useWideViewPort = true
        webQR.settings.setSupportZoom(false)
        // Every request for this page and its resources passes through
        // QrWebViewClient.fetchResponse.
        webQR.loadUrl(ServerSettings.baseUrl() + "mfs/qr/personal_codes")
        val chargeBtn = requireView().findViewById<ImageView>(R.id.btn_qr_charge)
        chargeBtn.setOnClickListener {
            Analytics.trackProductClicked(
                context,
                "QR Charge",
                null,
                null,
                null,
                null,
                null,
                null)
            (requireActivity() as HomeActivity).openQrChargeFlow()
        }
        val payBtn = requireView().findViewById<ImageView>(R.id.btn_qr_pay)
        payBtn.setOnClickListener {
            Analytics.trackProductClicked(
                context,
                "QR Pay",
                null,
                null,
                null,
                null,
                null,
                null)
            showCodeSourceDialog()
        }
        val sendBtn = requireView().findViewById<TextView>(R.id.personal_qr_send_btn)
        // The event is tracked before sharing, so it is recorded even when writing the image
        // fails.
        sendBtn.setOnClickListener {
            Analytics.trackEvent(context, "Personal QR Shared")
            saveAndShareReceipt()
        }

    }

    /**
     * Intercepts every WebView request and serves it from OkHttp, then reports page completion and
     * logs load errors.
     */
    inner class QrWebViewClient : WebViewClient() {

        // Loads every page resource through OkHttp with the app's interceptor.
        private fun fetchResponse(url: String): WebResourceResponse? {
            return try {
                // A new client with 60-second connect, read and write timeouts is built for every
                // intercepted request.
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(NetworkEvents.PaymentRequestInterceptor(null, null, null))
                clientBuilder.connectTimeout(60, TimeUnit.SECONDS)
                clientBuilder.readTimeout(60, TimeUnit.SECONDS)
                clientBuilder.writeTimeout(60, TimeUnit.SECONDS)
                val client = clientBuilder.build()

                val request = Request.Builder()
                    .url(url)
                    .build()

                // The blocking execute call runs on the WebView's background thread that calls
                // shouldInterceptRequest, not on the main thread.
                val response: Response = client.newCall(request).execute()
                // The MIME type is left null, the encoding comes from the content-encoding header
                // with "utf-8" as its default, and the body stream is handed over unread.
                WebResourceResponse(
                    null, response.header("content-encoding", "utf-8"),
                    response.body()?.byteStream()
                )
            } catch (e :Exception) {
                Timber.e(e)
                null
            }
        }

        /**
         * Tracking is skipped when the fragment is detached and context is null; the progress bar
         * is hidden only when progress is above 60.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            context?.apply {
                Analytics.trackEvent(this, "Personal QR Loaded")
            }
            if ((view?.progress ?: 0) > 60)  {
                hideProgressBar()
            }

        }

        /**
         * Both error overloads only log, so a failed load leaves the page and progress bar as they
         * are.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            Timber.d("QRTypeWebView - code: " + error?.errorCode + ". Desc: " + error?.description)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            Timber.d("QRTypeWebView - code: " + errorCode + ". Desc: " + description)
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // A null request becomes an empty URL, which OkHttp rejects; the catch in
            // fetchResponse then returns null.
            return fetchResponse(request?.url?.toString() ?: "")
        }

        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            return fetchResponse(url ?: "")
        }
    }

    companion object {
        fun newInstance(): QrPaymentFragment {
            return QrPaymentFragment()
        }

        /**
         * Stored as a Serializable in saved state; each value selects the analytics event names
         * used across the QR flow.
         */
        enum class QrCodeSource {
            CAMERA,
            ATTACHED_IMAGE
        }
    }
}
