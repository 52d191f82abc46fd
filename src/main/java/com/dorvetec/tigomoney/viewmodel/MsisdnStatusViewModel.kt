/*
 * Looks up a number's status through MsisdnStatusService and publishes the outcome as a success or
 * error Resource on a LiveData the screen observes. On success it also sends a timing event. The
 * start time is taken before the request, so the elapsed time covers the whole lookup.
 */
package com.dorvetec.tigomoney.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvetec.tigomoney.analytics.EventTracker
import com.dorvetec.tigomoney.domain.model.MsisdnStatus
import com.dorvetec.tigomoney.domain.service.MsisdnStatusService
import com.dorvetec.tigomoney.viewmodel.resource.Resource
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * MsisdnStatusViewModel extends BaseViewModel to manage the designated screen data
 */
class MsisdnStatusViewModel(
  private val msisdnStatusRepository: MsisdnStatusService,
  private val eventTracker: EventTracker
) : BaseViewModel() {

  private val statusResult: MutableLiveData<Resource<MsisdnStatus>> = MutableLiveData()

  /**
   * Get MsisdnStatus result for the screen.
   *
   * The value is wrapped with the Resource class.
   *
   * @return LiveData <Resource<MsisdnStatus>>
   */
  fun getStatus(): LiveData<Resource<MsisdnStatus>> = statusResult

  fun checkMsisdnStatus(msisdn: String) {
    val startTime: Long = Calendar.getInstance().timeInMillis
    // doOnSuccess runs before the success consumer, so the event is sent before the value is
    // published. Values are set with setValue, which requires the stream to deliver on the main
    // thread.
    msisdnStatusRepository.getMsisdnStatusByMsisdn(msisdn)
      .doOnSuccess { trackSmsReceived(startTime, msisdn) }
      .subscribe(
        { status -> statusResult.value = Resource.success(status) },
        { throwable -> statusResult.value = Resource.error(toDomain(throwable)) }
      )
      .also { it.let(::autoDispose) }
  }

  private fun trackSmsReceived(startTime: Long, msisdn: String) {
    // toSeconds truncates, so 2500 ms elapsed becomes 2 and is reported as "2s".
    val elapsedTime = (
      TimeUnit.MILLISECONDS.toSeconds(Calendar.getInstance().timeInMillis - startTime)
        .toString() + "s"
      )

    eventTracker.createEvent("Registration SMS received").apply {
      addProperty("msisdn", msisdn)
      addProperty("time elapsed", elapsedTime)
      send()
    }
  }
}
