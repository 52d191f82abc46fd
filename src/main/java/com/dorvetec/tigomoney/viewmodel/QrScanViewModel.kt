/*
 * Turns a QR code into a QrResult in three ways. A scanned JSON string is parsed locally with an
 * optional expiry check. A camera bitmap or gallery URI is uploaded as a JPEG for the server to
 * read. A gallery image can also be scaled and run through an ImageProcessor, with each decoded
 * string validated locally. Every path reports through qrResult, fee lookups report through
 * feeResult, and loading tracks the file-based flows. Both file sources write the same cache file,
 * so each run overwrites the previous image.
 */
package com.dorvetec.tigomoney.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.dorvetec.tigomoney.core.ErrorCodes
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.login.ApiException
import com.dorvetec.tigomoney.login.QrApi
import com.dorvetec.tigomoney.helpers.Config
import com.dorvetec.tigomoney.helpers.DateParser
import com.dorvetec.tigomoney.helpers.JsonParser
import com.dorvetec.tigomoney.helpers.imaging.DetectionType
import com.dorvetec.tigomoney.helpers.imaging.ImageProcessor
import com.dorvetec.tigomoney.util.barcodescanner.utils.GraphicOverlay
import com.dorvetec.tigomoney.viewmodel.resource.Resource
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.JsonSyntaxException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

class QrScanViewModel(private val qrRepository: QrApi) : BaseViewModel() {

  /**
   * Compresses the bitmap at JPEG quality 100 into the cache file and emits that file. Any
   * exception is passed to onError.
   */
  private class BitmapToFileSource(private val context: Context, private val bitmap: Bitmap) :
          ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
      var out: OutputStream? = null
      try {
        val f = File(context.cacheDir, "reading.jpeg")
        out = FileOutputStream(f)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        emitter.onNext(f)
      } catch (e: Exception) {
        emitter.onError(e)
      } finally {
        out?.flush()
        out?.close()
      }
      emitter.onComplete()
    }
  }

  /**
   * Copies the content behind the URI into the cache file in 1024-byte chunks and emits the file.
   * If the content resolver returns a null stream, the !! fails and the error goes to onError.
   */
  private class UriToFileSource(private val context: Context, private val uri: Uri) :
          ObservableOnSubscribe<File> {
    override fun subscribe(emitter: ObservableEmitter<File>) {
      var out: OutputStream? = null
      var inputStream: InputStream? = null
      try {
        val f = File(context.cacheDir, "reading.jpeg")
        inputStream = context.contentResolver.openInputStream(uri)
        out = FileOutputStream(f)
        val buffer = ByteArray(1024)
        var read: Int
        while (inputStream!!.read(buffer).also { read = it } != -1) {
          out.write(buffer, 0, read)
        }
        emitter.onNext(f)
      } catch (e: Exception) {
        emitter.onError(e)
      } finally {
        out?.flush()
        out?.close()
        inputStream?.close()
      }
      emitter.onComplete()
    }
  }

  private fun scaleBitmap(bitmap: Bitmap) : Bitmap {
    // The scale factor is the larger of the width and height ratios to 768x1024, so both sides fit
    // the box and the aspect ratio is kept. For example, 1536x1536 gives max(2.0, 1.5) = 2.0 and
    // becomes 768x768. Smaller images get a factor below 1 and are enlarged, so 384x512 becomes
    // 768x1024.
    val maxDimensions = Pair(768, 1024)
    val scaleFactor =
            Math.max(
                    bitmap.width.toFloat() / maxDimensions.first,
                    bitmap.height.toFloat() / maxDimensions.second
            )

    return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width / scaleFactor).toInt(),
            (bitmap.height / scaleFactor).toInt(),
            true
    )
  }

  /**
   * A date that DateParser cannot parse (null) counts as not in the future, so it is treated as
   * expired.
   */
  private fun isExpiryInFuture(expiration: String): Boolean {
    val expirationDate = DateParser.parse(expiration)
    return expirationDate?.after(Date()) ?: false
  }

  private fun postError(error: Throwable) {
    qrResult.postValue(Resource.error(toRepositoryError(error)))
  }

  /**
   * Sends the file as a multipart part named qr_image with type image/jpeg. The single reply is
   * turned into an Observable so it can be flat-mapped after a file source.
   */
  private fun readQrImage(file: File): Observable<QrResult> {
    val reqFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
    val body = MultipartBody.Part.createFormData("qr_image", file.name, reqFile)
    return qrRepository.readQRCode(body).toObservable()
  }

  private fun saveBitmapToFile(bitmap: Bitmap, context: Context): Observable<File> {
    return Observable.create(BitmapToFileSource(context, bitmap))
  }

  private fun copyUriToFile(uri: Uri, context: Context): Observable<File> {
    return Observable.create(UriToFileSource(context, uri))
  }

  private val qrResult: MutableLiveData<Resource<QrResult>> = MutableLiveData()
  private val feeResult: MutableLiveData<Resource<QrResult>> = MutableLiveData()
  private val loading: MutableLiveData<Boolean> = MutableLiveData()
  /**
   * These subscriptions are kept apart from the base container and are disposed in onCleared. Only
   * fee and processImage requests go here.
   */
  private var requestDisposables = CompositeDisposable()

  override fun onCleared() {
    super.onCleared()
    disposeAll(requestDisposables)
  }

  /**
   * Fee results go to feeResult rather than qrResult, so a fee reply never replaces the scanned QR
   * detail.
   */
  fun requestQrFee(qrCode: String?, amount: Long, text: String?) {
    requestDisposables.add(
            qrRepository.requestQRFee(qrCode, amount, text)
                    .subscribe(
                            { fee -> feeResult.postValue(Resource.success(fee)) },
                            { error -> feeResult.postValue(Resource.error(toRepositoryError(error))) }
                    )
    )
  }

  /**
   * The expiry check runs in two cases: the QR's reason differs from the given one and the QR has
   * an expiration date, or the feature flag forces the check. A QR without an expiration date
   * always passes. For example, with reason null, a QR whose reason is set and whose date is in
   * the past posts EXPIRATION_DATE_ERROR.
   */
  fun validateQrCode(qrCode: String?, reason: String? = null) {
    try {
      val qrData = JsonParser.getParser().fromJson(qrCode, QrResult::class.java)
      if (qrData.reason() != reason && qrData.expirationDate() != null ||
              Config.FeatureFlags.alwaysCheckExpiry()
      )
        if (qrData.expirationDate()?.let { isExpiryInFuture(it) } == false)
          // The ApiException is wrapped as the cause so the catch block can tell an expiry failure
          // from other exceptions through e.cause.
          throw Exception(ApiException(ErrorCodes.EXPIRATION_DATE_ERROR))
      qrResult.postValue(Resource.success(qrData))
    } catch (e: Exception) {
      qrResult.postValue(
              if (e is JsonSyntaxException) {
                Resource.error(ApiException(ErrorCodes.CASTING_ERROR, null, null))
              } else {
                val apiException = e.cause as? ApiException
                if (apiException?.code() == ErrorCodes.EXPIRATION_DATE_ERROR) {
                  Resource.error(ApiException(ErrorCodes.EXPIRATION_DATE_ERROR, null, null))
                } else {
                  Resource.error(ApiException(ErrorCodes.UNKNOWN_ERROR))
                }
              }
      )
    }
  }

  /**
   * Get QR detail result for the screen.
   *
   * The value is wrapped with the Resource class.
   *
   * @return qrResult
   */
  fun getQrResult(): MutableLiveData<Resource<QrResult>> {
    return qrResult
  }

  /**
   * Copies the picked image to the cache file, decodes it and scales it to fit 768x1024. It then
   * hands the scaled image to the ImageProcessor and passes every string the processor's subject
   * emits through validateQrCode. The subject is subscribed before process is called, so results
   * emitted during processing already have a subscriber.
   */
  fun loadGalleryImage(uri: Uri, context: Context) {
    val imgProcessor =
            ImageProcessor(context, DetectionType.ImageSource.FILE_FROM_GALLERY)

    val graphicOverlay = GraphicOverlay(context, null)

    autoDispose(
            copyUriToFile(uri, context)
                    .doOnSubscribe { loading.value = true }
                    .doFinally { loading.value = false }
                    .subscribe(
                            { file ->
                              val bitmap = BitmapFactory.decodeFile(file.path)
                              val scaledBitmap = scaleBitmap(bitmap)
                              autoDispose(
                                      imgProcessor
                                              .subject
                                              .subscribe(
                                                      { validateQrCode(it) },
                                                      { e -> postError(e) }
                                              )
                              )
                              imgProcessor.process(scaledBitmap, graphicOverlay)
                            },
                            { e -> postError(e) }
                    )
    )
  }

  /**
   * A non-null bitmap takes priority. The URI is used only when bitmap is null, and it must then
   * be non-null. Either source writes the cache file, which is uploaded through readQrImage, and
   * the server's QrResult or error is posted to qrResult.
   */
  fun processImage(bitmap: Bitmap?, uri: Uri?, context: Context) {
    requestDisposables.add(
            (if (bitmap != null) {
              saveBitmapToFile(
                      bitmap,
                      context
              )
            } else {
              copyUriToFile(uri!!, context)
            })
                    .flatMap { file -> readQrImage(file) }
                    .doOnSubscribe { loading.value = true }
                    .doFinally { loading.value = false }
                    .subscribe(
                            { qr -> qrResult.postValue(Resource.success(qr)) },
                            { e -> postError(e) }
                    )
    )
  }

  /**
   * Get QR fee result for the screen.
   *
   * The value is wrapped with the Resource class.
   *
   * @return feeResult
   */
  fun getFeeResult(): MutableLiveData<Resource<QrResult>> {
    return feeResult
  }
}
