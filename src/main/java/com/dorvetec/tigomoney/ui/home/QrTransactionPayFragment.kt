/*
 * Runs the payment screen for a scanned QR code. The QR detail and a fee in cents arrive as
 * fragment arguments. The screen then shows the payee, the reason, the fee and either a fixed
 * amount or an editable amount field, with a button that leads to the security-code dialog. When
 * the fee-request flag is on and the QR has no amount, a first button validates the amount and
 * asks typeViewModel for a fee; that result turns the button into the pay button and clicks it.
 * The confirmed code goes to payViewModel, whose LiveData results reach onTransactionResult, which
 * shows a receipt or an error.
 */
package com.dorvetec.tigomoney.ui.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.model.contacts.Contact
import com.dorvetec.tigomoney.login.ApiException
import com.dorvetec.tigomoney.model.PaymentOrder
import com.dorvetec.tigomoney.model.QrResult
import com.dorvetec.tigomoney.model.TransactionResult
import com.dorvetec.tigomoney.helpers.CurrencyFormatter as JuvoCurrency
import com.dorvetec.tigomoney.helpers.JuvoPhone
import com.dorvetec.tigomoney.helpers.UserPreferences as SharedPrefs
import com.dorvetec.tigomoney.analytics.Analytics
import com.dorvetec.tigomoney.helpers.Config.FeatureFlags3
import com.dorvetec.tigomoney.transaction.summary.TransactionSummary
import com.dorvetec.tigomoney.ui.BaseFragment
import com.dorvetec.tigomoney.ui.DialogUtils
import com.dorvetec.tigomoney.ui.ProgressDialog
import com.dorvetec.tigomoney.viewmodel.QrPaymentViewModel as QrPayViewModel
import com.dorvetec.tigomoney.viewmodel.QrScanViewModel as TransactionTypeViewModel
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory
import retrofit2.HttpException
import java.math.BigDecimal
import java.util.UUID
import java.util.regex.Pattern

class QrTransactionPayFragment : BaseFragment(), SecurityCodeDialog.SecurityCodeListener {
    private lateinit var payViewModel: QrPayViewModel
    private lateinit var typeViewModel: TransactionTypeViewModel
    /**
     * Fee in cents, as the division by 100 before display shows. It starts from the FEE_KEY
     * argument, is replaced by a fetched fee, and is used as the order fee in
     * onSecurityCodeConfirmed.
     */
    private var fee: Double = 0.0
    /**
     * Set in onViewCreated from the arguments. The observers, onPaymentFailure and
     * onSecurityCodeConfirmed all read it, so they depend on the view having been created first.
     */
    private lateinit var personalQRCodeResponse: QrResult
    /**
     * Created in onViewCreated. Each request shows it, and onFeeResult or onTransactionResult
     * dismisses it.
     */
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Passed to SecurityCodeDialog.newInstance each time the pay button opens the dialog. A
     * success clears it, and an error with a message sets it from the nested HTTP code.
     */
    private var pinRetryAllowed: Boolean = false

    /**
     * Chooses where setupPayButton reads the amount: the typed edtAmount field, or the fixed
     * amount shown in tvwAmount.
     */
    private enum class AmountMode {
        EDITABLE, NO_EDITABLE
    }
    /**
     * Returns true only when the leading number of the text lies in the inclusive range read from
     * the two string resources. Otherwise it shows a toast for too low, too high or unparsable
     * input and returns false.
     */
    private fun validateAmount(amountText: String): Boolean {
        // Takes only the leading digits with at most one dot and the digits after it. For example,
        // "12.50 abc" yields 12.50 and "1.2.3" yields 1.2, while text that starts with a non-digit
        // does not match.
        val matcher = Pattern.compile("^(\\d+\\.?\\d*)").matcher(amountText)
        if (matcher.find()) {
            val amount = matcher.group(1).toDouble()
            // Both limits are resource strings parsed as doubles, so a non-numeric resource would
            // throw NumberFormatException here.
            val minAllowed = getString(R.string.qr_min_new_amount_allowed).toDouble()
            val maxAllowed = getString(R.string.qr_max_new_amount_allowed).toDouble()
            if (amount in minAllowed..maxAllowed) return true
            val errorMessage = when {
                amount < minAllowed -> getString(
                    R.string.qr_transactions_new_min_amount_error,
                    JuvoCurrency.formatCurrency(minAllowed)
                )
                amount > maxAllowed -> getString(
                    R.string.qr_transactions_new_max_amount_error,
                    JuvoCurrency.formatCurrency(maxAllowed)
                )
                else -> return false
            }
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            return false
        } else {
            Toast.makeText(context, getString(R.string.qr_transactions_invalid_amount), Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Called from onCreateView. The observers are tied to viewLifecycleOwner, so results arrive
     * only while the view is started, which is after onViewCreated has set personalQRCodeResponse
     * and mProgressDialog.
     */
    private fun observeViewModels() {
        // Detail result: on success, builds a summary from the returned QR data, truncating its
        // fee to a Long, for the receipt path.
        payViewModel.getDetailResult().observe(viewLifecycleOwner, Observer { resource ->
            when {
                resource.isSuccess() -> {
                    resource.onSuccess { qrResultData: QrResult ->
                        val summary = TransactionSummary(qrResultData.amount(),
                            qrResultData.account(),
                            qrResultData.name(),
                            PaymentOrder.PaymentType.QR_TRANSACTION,
                            qrResultData.reason(),
                            qrResultData.fee().toLong(),
                            qrResultData.bank(),
                            qrResultData.id().toString(),
                            qrResultData.expirationDate()
                            )
                        onTransactionResult(summary, null)
                    }
                }
                else -> {
                    // On error, failure analytics run before onTransactionResult shows the error
                    // and updates the retry flag.
                    resource.onError { apiException: ApiException ->
                        onPaymentFailure(apiException)
                        onTransactionResult(null,apiException)
                    }
                }
            }
        })
        // Fee result from the fee request started in submitTransaction.
        typeViewModel.getFeeResult().observe(viewLifecycleOwner, Observer { resource ->
            when {
                resource.isSuccess() -> {
                    resource.onSuccess { result: QrResult ->
                        onFeeResult(result, null)
                    }
                }
                else -> {
                    resource.onError { throwable: ApiException ->
                        onFeeResult(null, throwable)
                    }
                }
            }
        })
        // Payment result from payQrCode, a pair of the sent order and the server's transaction
        // result.
        payViewModel.getPaymentResult().observe(viewLifecycleOwner, Observer { resource ->
            when {
                resource.isSuccess() -> {
                    resource.onSuccess { result: Pair<PaymentOrder, TransactionResult> ->
                        val order = result.first
                        val transactionResult = result.second
                        // The summary takes its amounts and payee from the sent order, but its
                        // expiration date from the scanned QR. A missing bank falls back to a
                        // fixed name, and a null transaction id throws here.
                        val summary = TransactionSummary(
                            order.amount_cents(),
                            order.receiver()?.phoneNumber(),
                            order.receiver()?.name(),
                            PaymentOrder.PaymentType.QR_TRANSACTION,
                            order.memo(),
                            order.fee_cents(),
                            order.bank() ?: "Acme Wallet",
                            transactionResult.transactionId()!!,
                            personalQRCodeResponse.expirationDate()
                        )
                        onTransactionResult(summary, null)
                    }
                }
                else -> {
                    resource.onError { throwable: ApiException ->
                        onPaymentFailure(throwable)
                        onTransactionResult(null,throwable)

                    }
                }
            }
        })
    }

    /**
     * Expects exactly one of summary or e. If both are null, the only effect is dismissing the
     * progress dialog.
     */
    private fun onTransactionResult(summary: TransactionSummary?, e: ApiException?) {
        mProgressDialog.dismiss()
        if (e == null) {
            pinRetryAllowed = false

            if (summary != null) {
                // Rebuilds a PaymentOrder from the summary for the analytics event. The copy with
                // bank and transaction id goes only to the receipt dialog.
                val paymentOrder = PaymentOrder.create(summary.amount,
                    Contact(summary.account, summary.name, null),
                    summary.paymentType,
                    summary.reason,
                    summary.fee)

                val paymentOrderWithBankInfo = PaymentOrder.builder(paymentOrder)
                    .bank(summary.bank)
                    .transactionId(summary.transactionId)
                    .build()
                // The receiver's msisdn is read with !!, so this relies on the Contact built above
                // supplying one.
                Analytics.trackPaymentRequest(context,
                    paymentOrder.orderId(),
                    "ACMEWALLET",
                    "QR Pay",
                    JuvoCurrency.currencyCode(),
                    paymentOrder.receiver()?.name(),
                    JuvoPhone.toNationalFormat(UserSession.getMsisdn()),
                    paymentOrder.receiver()!!.msisdn(),
                    summary.expirationDate,
                    paymentOrder.fee_cents().toString(),
                    paymentOrder.amount_cents().toString(),
                    paymentOrder.memo(),
                    "Order Completed")

                val receiptDialog =
                    ReceiptDialog(
                        context, paymentOrderWithBankInfo
                    )
                receiptDialog.show()
            }
        } else {
            when {
                // An empty or missing server message gets a generic error dialog, and in that case
                // the retry flag keeps its previous value.
                e.displayMessage.isNullOrEmpty() -> DialogUtils.showErrorDialog(
                    requireContext(),
                    R.string.error_dialog_title,
                    R.string.tigo_id_generic_error_message
                )
                else -> {
                    showApiError(e.displayMessage, "QR Pay")
                    // A retry of the security code is offered only after an HTTP 502 answer
                    pinRetryAllowed = (e.cause?.cause as? HttpException)?.code() == 502
                }
            }
        }
    }

    /**
     * Runs only after validateAmount passed. It sends the typed amount, converted to cents, with
     * the QR id and account to request a fee, and the answer arrives in onFeeResult.
     */
    private fun submitTransaction() {
        mProgressDialog.prepare()
        mProgressDialog.show()
        val amountInput = requireView().findViewById<EditText>(R.id.edtAmount).text.toString()
        val amount = JuvoCurrency.parseCents(amountInput)
        typeViewModel.requestQrFee(
            personalQRCodeResponse.qrId(),
            amount,
            personalQRCodeResponse.account()
        )
    }

    /**
     * First step when the fee-request flag is on and the QR has no amount. The button validates
     * the typed amount and requests a fee, without yet asking for a security code.
     */
    private fun setupNextButton() {
        val payButton = requireView().findViewById(R.id.pay_button) as Button
        // Clears any earlier listener before attaching this button's behaviour.
        payButton.setOnClickListener(null)
        payButton.text = getString(R.string.qr_buy_next)
        requireView().findViewById<EditText>(R.id.edtAmount).setSelectAllOnFocus(true)
        payButton.setOnClickListener {
            if (canProceed()) {
                val amountReference = requireView().findViewById<EditText>(R.id.edtAmount)
                hideKeyboard(amountReference)
                amountReference.clearFocus()
                val amountInput = requireView().findViewById<EditText>(R.id.edtAmount).text
                if (validateAmount(amountInput.toString())) {
                    submitTransaction()
                }
            }
        }
    }

    /**
     * Arms the button to validate the amount and then open the security-code dialog.
     * setOnClickListener replaces the listener that setupNextButton set.
     */
    private fun setupPayButton(autoClick: Boolean, amountMode: AmountMode) {
        val payButton = requireView().findViewById(R.id.pay_button) as Button
        payButton.setOnClickListener(null)
        requireView().findViewById<EditText>(R.id.edtAmount).setSelectAllOnFocus(true)
        payButton.text = getString(R.string.qr_pay_to)
        payButton.setOnClickListener {
            if (canProceed()) {
                val amountReference = requireView().findViewById<EditText>(R.id.edtAmount)
                hideKeyboard(amountReference)
                amountReference.clearFocus()
                // In NO_EDITABLE mode the amount comes from the formatted tvwAmount text, parsed
                // back before validation, because edtAmount is hidden then.
                val amountInput: Any? = when (amountMode) {
                    AmountMode.EDITABLE -> requireView().findViewById<EditText>(R.id.edtAmount).text
                    AmountMode.NO_EDITABLE -> {
                        val amountTextView = requireView().findViewById<TextView>(R.id.tvwAmount)
                        JuvoCurrency.parseAmount(amountTextView.text.toString())
                    }
                }
                if (validateAmount(amountInput.toString())) {
                    val securityCodeDialog = SecurityCodeDialog.newInstance(
                        false,
                        pinRetryAllowed,
                        "QR Pay"
                    )
                    securityCodeDialog.show(childFragmentManager, SecurityCodeDialog.dialogTag())

                }
            }
        }
        // Used after a fee arrives so the user goes straight to the security-code dialog without
        // tapping again.
        if (autoClick) payButton.performClick()
    }

    @SuppressLint("SetTextI18n")
    private fun onFeeResult(result: QrResult?, e: ApiException?) {
        mProgressDialog.dismiss()
        if (result != null) {
            requireView().findViewById<TextView>(R.id.tvwFee).text = JuvoCurrency.formatCurrency(result.fee() / 100.0)
            fee = result.fee()
            setupPayButton(true, AmountMode.EDITABLE)
        } else {
            when {
                // Unlike onTransactionResult, this branch checks only for null, so an empty
                // message still goes to showApiError.
                e?.displayMessage != null -> showApiError(e?.displayMessage,"QR Pay")
                else -> DialogUtils.showErrorDialog(
                    requireContext(),
                    R.string.error_dialog_title,
                    R.string.qr_transaction_request_fee_error
                )
            }
        }
    }

    /**
     * Records analytics for a failed payment. Code -6 also logs a separate wrong-second-factor
     * event.
     */
    private fun onPaymentFailure(apiException: ApiException) {
        if (apiException.code() == -6) {
            logEvent("2FA submitted incorrectly")
        }
        // The amount, fee and reason reported here come from the scanned QR, not from the amount
        // the user typed. The fee is converted with amountToCents before being sent.
        Analytics.trackTransactionFailed(
            context,
            "Order Failed",
            "",
            "ACMEWALLET",
            "QR Pay",
            JuvoCurrency.currencyCode(),
            personalQRCodeResponse.account(),
            JuvoCurrency.amountToCents(BigDecimal(personalQRCodeResponse.fee())).toString(),
            personalQRCodeResponse.amount().toString(),
            personalQRCodeResponse.reason(),
            apiException.code().toString(),
            apiException.displayMessage)
    }

    private fun logEvent(key: String) {
        Analytics.trackWithProperties(context, key, mapOf("journey" to "QR Pay"))
    }

    /**
     * Called by SecurityCodeDialog with the entered code. It sends the payment through one of two
     * view-model calls, chosen by the payment-order flag.
     */
    override fun onSecurityCodeConfirmed(securityCode: String) {
        if (canProceed()) {
            mProgressDialog.prepare()
            mProgressDialog.show()
            val typedAmount = requireView().findViewById<EditText>(R.id.edtAmount).text
            val hiddenAmount = requireView().findViewById<TextView>(R.id.tvwAmount).text
            // A typed amount takes precedence. An empty edtAmount means fixed-amount mode, so the
            // amount shown in tvwAmount is converted to cents instead.
            val amount = JuvoCurrency.parseCents(
                when {
                    typedAmount.isNullOrEmpty() -> hiddenAmount.toString()
                    else -> typedAmount.toString()
                }
            )
            when {
                FeatureFlags3.isPaymentOrderFlowEnabled() -> {
                    val order = PaymentOrder.create(
                        amount,
                        Contact(personalQRCodeResponse.account(), personalQRCodeResponse.name(), null),
                        PaymentOrder.PaymentType.QR_TRANSACTION,
                        personalQRCodeResponse.reason(),
                        fee.toLong())

                    val paymentOrder = PaymentOrder.builder(order)
                        .bank(personalQRCodeResponse.bank())
                        .transactionId(personalQRCodeResponse.id().toString())
                        .build()
                    // A new client id is generated for every confirmation, so each submission is
                    // sent with a different id.
                    val clientId = UUID.randomUUID().toString()
                    val deviceUID = SharedPrefs.instance().deviceUid
                    payViewModel.payQrCode(paymentOrder, clientId, deviceUID, securityCode)
                }
                else -> payViewModel.processQrCode(personalQRCodeResponse, amount, securityCode)
            }
        }
    }

    /**
     * Lets the security-code dialog change the retry flag through its listener interface.
     */
    override fun setPinRetryAllowed(allowed: Boolean) {
        pinRetryAllowed = allowed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models are scoped to this fragment and built by the same factory.
        payViewModel =
            ViewModelProvider(this, ViewModelFactory())[QrPayViewModel::class.java]
        typeViewModel =
            ViewModelProviders.of(this, ViewModelFactory()).get(TransactionTypeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Observers are registered before the layout is inflated, and because they are bound to
        // the view lifecycle, nothing is delivered until the view is started.
        observeViewModels()
        return inflater.inflate(R.layout.fragment_qr_transaction_pay, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard from the amount field when the screen leaves the foreground.
        requireView().findViewById<EditText>(R.id.edtAmount).let {
            hideKeyboard(it)
        }
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as HomeActivity).setBalanceVisible(true)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgressDialog = ProgressDialog(context, getString(R.string.progress_mesg))
        (activity as HomeActivity?)?.setActionBarTitle(getString(R.string.qr_pay_text))
        // Reads the arguments written by newInstance. A fragment created any other way fails here.
        personalQRCodeResponse = requireArguments().getParcelable<QrResult>(QR_DETAIL_KEY)!!
        requireView().findViewById<TextView>(R.id.tvwDestinationName).text = personalQRCodeResponse.name()
        requireView().findViewById<TextView>(R.id.tvwDestination).text = personalQRCodeResponse.account()
        // A reason equal to the personal-QR string is treated as having no description, so the
        // reason row and its divider are hidden.
        if (personalQRCodeResponse.reason() != getString(R.string.personal_qr_code)) {
            requireView().findViewById<TextView>(R.id.tvwReason).text =
                personalQRCodeResponse.reason()
        } else {
            val qrDescription = requireView().findViewById<ConstraintLayout>(R.id.reasonContainer)
            qrDescription.visibility = View.GONE
            val divider = requireView().findViewById<View>(R.id.reasonContainerDivider)
            divider.visibility = View.GONE
        }
        fee = requireArguments().getDouble(FEE_KEY)
        requireView().findViewById<TextView>(R.id.tvwFee).text = JuvoCurrency.formatCurrency(fee / 100.0)
        // The QR amount is in cents and is shown with cents formatting or as a decimal value,
        // depending on the flag.
        val amount = when {
            FeatureFlags3.isCentsFormatEnabled() -> JuvoCurrency.formatCents(personalQRCodeResponse.amount()).toString()
            else -> JuvoCurrency.centsToDecimal(personalQRCodeResponse.amount()).toString()
        }
        val editText = requireView().findViewById<EditText>(R.id.edtAmount)
        when {
            // A non-zero QR amount is fixed: it is shown read-only, and the pay button reads it
            // from tvwAmount.
            personalQRCodeResponse.amount() != 0L -> {
                requireView().findViewById<TextView>(R.id.tvwAmount).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.edtAmount).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tvwAmount).text = amount
                setupPayButton(false, AmountMode.NO_EDITABLE)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvwAmount).visibility = View.INVISIBLE
                requireView().findViewById<EditText>(R.id.edtAmount).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.edtAmount).setText(
                    when {
                        // This branch runs only when the QR amount is 0, so the prefill flag puts
                        // "0" in the field.
                        FeatureFlags3.isAmountPrefillEnabled() -> personalQRCodeResponse.amount().toString()
                        else -> ""
                    }
                )
                when {
                    // With the flag on, the user first requests a fee. Otherwise the pay button
                    // uses the fee passed in the arguments.
                    FeatureFlags3.isFeeRequestStepEnabled() -> setupNextButton()
                    else -> setupPayButton(false, AmountMode.EDITABLE)
                }
            }
        }
        // Done only clears focus. Returning false leaves the action unconsumed, so the default IME
        // handling still runs.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requireView().findViewById<EditText>(R.id.edtAmount).clearFocus()
            }
            false
        }

        if (FeatureFlags3.isNumericAmountInputEnabled()) {
            // TYPE_CLASS_NUMBER without the decimal flag gives a keyboard with digits only.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }

        // The QR counts as the user's own when its account equals the session number in national
        // format, and this is reported as "self" or "others".
        val isSelfQr = JuvoPhone.toNationalFormat(UserSession.getMsisdn()) ==
                personalQRCodeResponse.account()


        Analytics.trackCheckoutDetailsStarted(
            context,
            personalQRCodeResponse.amount().toString(),
            personalQRCodeResponse.reason(),
            personalQRCodeResponse.expirationDate(),
            "",
            personalQRCodeResponse.account(),
            when (isSelfQr) {
                true -> "self"
                false -> "others" },
            personalQRCodeResponse.name(),
            "ACMEWALLET",
            "QR Pay",
            JuvoCurrency.currencyCode())

    }

    companion object Factory {
        private const val QR_DETAIL_KEY = "qr_detail_key"
        private const val FEE_KEY = "fee_key"

        /**
         * The only way shown to supply QR_DETAIL_KEY and FEE_KEY, which onViewCreated requires.
         * The fee is expected in cents.
         */
        fun newInstance(qrDetail: QrResult, fee: Double): QrTransactionPayFragment {
            val fragment = QrTransactionPayFragment()
            val arguments = Bundle()
            arguments.putParcelable(QR_DETAIL_KEY, qrDetail)
            arguments.putDouble(FEE_KEY, fee)
            fragment.arguments = arguments
            return fragment
        }
    }
}
