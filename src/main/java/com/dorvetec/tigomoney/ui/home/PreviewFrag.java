/*
 * Shows a checkout preview for a PaymentOrder read from the fragment arguments: recipient, amount,
 * fee and total, and for send orders a choice between Envios and Giros pricing. Fees are fetched
 * on each resume when enabled and stored in `fees`. After the first layout, a fee response and a
 * panel tap, refreshPreview rebuilds the views from `payment`, `fees` and `expandedPanels`. A
 * panel tap swaps the price model through toGiroModel or toEnvioModel, which recompute the fee
 * once fees are known. The button adds the memo, sends analytics, sets orderPlaced and hands the
 * order to HomeActivity; the security code later returns through continueCheckout to
 * HomeActivity.sendPayment.
 */
package com.dorvetec.tigomoney.ui.home;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.model.contacts.Contact;
import com.dorvetec.tigomoney.model.FeeItem;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.model.PaymentOrder;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;

import java.math.BigDecimal;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Implements the security-code listener so the code entered in that dialog comes back into
 * continueCheckout with the current order.
 */
public class PreviewFrag extends BaseFragment implements SecurityCodeDialog.SecurityCodeListener {


	@BindView(R.id.recipient_sub)
	TextView mRecipientSub;

	@BindView(R.id.prompt_panel)
	View mPromptPanel;
	@BindView(R.id.giros_panel)
	View mGirosPanel;
	@BindView(R.id.giros_check)
	ImageView mGirosCheck;

	@BindView(R.id.envios_panel)
	View mEnviosPanel;
	@BindView(R.id.envios_check)
	ImageView mEnviosCheck;

	@BindView(R.id.thumb)
	ImageView mThumb;
	@BindView(R.id.thumb_initials)
	ImageView mThumbInitials;
	@BindView(R.id.name)
	TextView mName;
	@BindView(R.id.number)
	TextView mNumber;
	@BindView(R.id.amount_value)
	TextView mAmountValue;

	@BindView(R.id.fee_value)
	TextView mFeeValue;

	@BindView(R.id.total_value)
	TextView mTotalValue;

	@BindView(R.id.envios_sub1)
	TextView mEnviosSub1;
	@BindView(R.id.giros_sub1)
	TextView mGirosSub1;

	@BindView(R.id.payment_type_sub)
	View mPaymentTypeSub;

	@BindView(R.id.fee_panel)
	View mFeePanel;
	@BindView(R.id.total_value_panel)
	View mTotalValuePanel;

	@BindView(R.id.preview_total_label)
	TextView mTotalLabel;

	@BindView(R.id.button)
	Button mButton;

	@BindView(R.id.payment_memo_subheader)
	TextView mMemoSubheader;
	@BindView(R.id.payment_memo_field)
	EditText mMemoField;

	/**
	 * The order on screen; it is never changed in place but replaced by builder copies when the
	 * model or memo changes, so code must re-read this field instead of keeping a reference.
	 */
	PaymentOrder payment;

	/**
	 * Null until a successful fee response; while null, model switches keep the old fee_cents and
	 * the per-type fee captions stay unset.
	 */
	private volatile List<FeeItem> fees = null;

	/**
	 * True shows the prompt and both Giros and Envios panels with the selected one highlighted;
	 * false shows only the selected panel with an expand icon.
	 */
	boolean expandedPanels = false;

	/**
	 * Filled in onCreateView and used as the action bar title in onStart, which runs after the
	 * view is created.
	 */
	String checkoutLabel = "";

	private boolean orderPlaced = false;	// Flag used to prevent "Order Cancelled" event when tapping on checkout


	/**
	 * Total is amount plus fee, both in cents: amount 10000 and fee 250 show a total of 10250
	 * formatted. Also makes the fee and total rows visible again after hideFeeViews.
	 */
	private void updateFeeTotals(long fee_cents, long amount_cents) {
		mFeeValue.setText(CurrencyFormatter.formatCents(fee_cents));
		mTotalValue.setText(CurrencyFormatter.formatCents(amount_cents + fee_cents));

		mFeePanel.setVisibility(View.VISIBLE);
		mTotalValuePanel.setVisibility(View.VISIBLE);
	}

	/**
	 * The name "getFees" matches a case in onTaskResult, which calls this method again later.
	 * Results are observed on the main thread because both handlers touch views.
	 */
	private void loadFees() {
			if(!isAllowed("getFees"))
				return;

			disposables.add(FeeRepository.getFees(false)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(response -> onFeesLoaded(response), error -> onFeesError(error)));
	}

	/**
	 * Hides only the type selector; the fee and total rows keep their visibility.
	 */
	private void hidePaymentPanels() {
		mPromptPanel.setVisibility(View.GONE);
		mGirosPanel.setVisibility(View.GONE);
		mEnviosPanel.setVisibility(View.GONE);
		mPaymentTypeSub.setVisibility(View.GONE);
	}

	/**
	 * Used for order types without a fee choice, hiding the selector and the fee and total rows.
	 */
	private void hideFeeViews() {
			hidePaymentPanels();

			mFeePanel.setVisibility(View.GONE);
			mTotalValuePanel.setVisibility(View.GONE);
	}


	/**
	 * On failure the previous fee list, possibly null, is kept. Both paths end in refreshPreview
	 * so the screen matches whatever fees are now held.
	 */
	private void onFeesLoaded(ApiResponse response) throws Exception {

		if(response.isSuccessful()) {
			fees = (List<FeeItem>) response.data;
		}
		else {
			Analytics.trackError(getContext(), "Fetch Fees failed", response.error.toString());
			Timber.e("Bad news on this...");
			String message = getString(R.string.error_please_try_again);
			DialogUtils.showAlert(getContext(),
					"", message);
		}
		refreshPreview();
	}

	/**
	 * Stream errors go to the shared handler only; the preview is not refreshed here.
	 */
	private void onFeesError(Throwable error) throws Exception {
			ErrorHandler.getInstance(getAppContext()).handleError(error, errorListener);
	}

	/**
	 * The null check covers the delayed re-enable from onButtonClick running after unbind has set
	 * mButton to null.
	 */
	private void enableButton() { if(mButton != null) mButton.setEnabled(true); }

	/**
	 * A Teletón donation has no receiver.
	 */
	private String receiverMsisdn() { return payment.receiver() == null ? null : payment.receiver().msisdn(); }

	/**
	 * Recalculates prices and model as a Giros
	 *
	 * @param model
	 */
	private PaymentOrder toGiroModel(PaymentOrder model) {
		// Works on a builder copy, so the order passed in is left unchanged.
		PaymentOrder.PaymentBuilder builder = PaymentOrder.builder(model);

		// Starting from the current model means any type other than ENVIO_SEND and ENVIO_REQUEST,
		// giro types included, passes through unchanged.
		PaymentOrder.PaymentType newType = model.priceModel();

		switch(model.priceModel()) {
			case ENVIO_SEND:
				newType = PaymentOrder.PaymentType.GIRO_SEND;
				break;
			case ENVIO_REQUEST:
				newType = PaymentOrder.PaymentType.GIRO_REQUEST;
				break;
		}

		builder.priceModel(newType);

		// The cents amount becomes a BigDecimal, calculateFee picks the fee for the new type, and
		// the result goes back to cents; with no fee list the old fee_cents is copied as is.
		if(fees != null) {
			BigDecimal amount = CurrencyFormatter.centsToAmount(model.amount_cents());
			BigDecimal fee = PaymentOrder.calculateFee(fees, newType, amount);
			long fee_cents = CurrencyFormatter.amountToCents(fee);
			builder.fee_cents(fee_cents);
		}

		return builder.build();
	}

	/**
	 * Recalculates prices and model as an Envios transaction
	 *
	 * @param model
	 */
	private PaymentOrder toEnvioModel(PaymentOrder model) {
		// Mirror of toGiroModel: builder copy of the order, GIRO types mapped to their ENVIO
		// types, everything else unchanged.
		PaymentOrder.PaymentBuilder builder = PaymentOrder.builder(model);

		PaymentOrder.PaymentType newType = model.priceModel();

		switch(model.priceModel()) {
			case GIRO_SEND:
				newType = PaymentOrder.PaymentType.ENVIO_SEND;
				break;
			case GIRO_REQUEST:
				newType = PaymentOrder.PaymentType.ENVIO_REQUEST;
				break;
		}

		builder.priceModel(newType);

		// Same fee recalculation as in toGiroModel, skipped while fees is null.
		if(fees != null) {
			BigDecimal amount = CurrencyFormatter.centsToAmount(model.amount_cents());
			BigDecimal fee = PaymentOrder.calculateFee(fees, newType, amount);
			long fee_cents = CurrencyFormatter.amountToCents(fee);
			builder.fee_cents(fee_cents);
		}

		return builder.build();
	}

	/**
	 * Everything shown is rebuilt from payment, fees and expandedPanels, so the method can be
	 * called again after any of them changes.
	 */
	void refreshPreview() {

		// Set recipient field contents
		final Contact contact = payment.receiver();
		// With no contact, only a TELETON order sets a fixed name and image; other orders leave
		// the recipient views as they are.
		if(contact != null) {
			mName.setText(contact.splitName());
			mNumber.setText(contact.splitNumber());

			// Image choice in order: the contact's thumbnail URI, then a round initials drawable,
			// then a generic profile image.
			if (contact.hasThumbUri()) {
				mThumb.setImageURI(Uri.parse(contact.thumbUriStr()));
			}
			else if(contact.hasName()) {

				com.amulyakhare.textdrawable.TextDrawable.IConfigBuilder drawableConfig = com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig();
				drawableConfig.bold();
				drawableConfig.textColor(ContextCompat.getColor(getContext(), R.color.tigo_yellow));
				drawableConfig.toUpperCase();

				com.amulyakhare.textdrawable.TextDrawable initialsDrawable = drawableConfig.endConfig().buildRound(contact.getInitials(), ContextCompat.getColor(getContext(), R.color.tigo_blue));

				// INVISIBLE keeps the photo view's space in the layout while the initials view is
				// shown.
				mThumbInitials.setVisibility(View.VISIBLE);
				mThumb.setVisibility(View.INVISIBLE);
				mThumbInitials.setImageDrawable(initialsDrawable);
			}
			else
				mThumb.setImageResource(R.drawable.general_profile);
		} else if(payment.priceModel() == PaymentOrder.PaymentType.TELETON) {
			mName.setText(getString(R.string.telethon));
			mThumb.setImageResource(R.drawable.teleton_profile);

		}

		// Set Amount field contents
		long amount_cents = payment.amount_cents();
		mAmountValue.setText(CurrencyFormatter.formatCents(amount_cents));

		// Only ENVIO_SEND and GIRO_SEND get the type selector and fee rows; every other model goes
		// to default and hides them.
		switch(payment.priceModel()) {
			case ENVIO_SEND:
			case GIRO_SEND:
				mPaymentTypeSub.setVisibility(View.VISIBLE);

				if(expandedPanels) {
					mPromptPanel.setVisibility(View.VISIBLE);
					mGirosPanel.setVisibility(View.VISIBLE);
					mEnviosPanel.setVisibility(View.VISIBLE);

					// The selected panel gets the highlight colour and a blue check; the other
					// gets the lightgray scoreline background and a hidden check.
					int selectedColor = ContextCompat.getColor(getContext(), R.color.preview_bg_highlight);
					switch (payment.priceModel()) {
						case ENVIO_SEND:
						case ENVIO_REQUEST:
							mEnviosCheck.setVisibility(View.VISIBLE);
							mEnviosCheck.setImageResource(R.drawable.ic_check_blue);
							mEnviosPanel.setBackgroundColor(selectedColor);

							mGirosPanel.setBackgroundResource(R.drawable.bg_scoreline_top_lightgray);
							mGirosCheck.setVisibility(View.INVISIBLE);

							break;
						case GIRO_SEND:
						case GIRO_REQUEST:
							mGirosCheck.setVisibility(View.VISIBLE);
							mGirosCheck.setImageResource(R.drawable.ic_check_blue);
							mGirosPanel.setBackgroundColor(selectedColor);

							mEnviosPanel.setBackgroundResource(R.drawable.bg_scoreline_top_lightgray);
							mEnviosCheck.setVisibility(View.INVISIBLE);

							break;
					}
				}
				else {
					mPromptPanel.setVisibility(View.GONE);

					Drawable bg = ContextCompat.getDrawable(getContext(), R.drawable.bg_scoreline_top_lightgray);

					mEnviosPanel.setBackgroundDrawable(bg);
					mGirosPanel.setBackgroundDrawable(bg);

					// This event is sent on every collapsed refresh of a send order, including the
					// first display from onCreateView, not only after the user picks a type.
					Analytics.EventBuilder builder = Analytics.newEventBuilder(getContext(), "SendMoney change Fee");
					builder.putProperty("msisdn", payment.receiver().msisdn());
					builder.putProperty("name", payment.receiver().displayInfo());
					builder.putProperty("amount", payment.amount_cents());
					builder.putProperty("feeType", payment.priceModel().name());
					builder.putProperty("reason included",!TextUtils.isEmpty(payment.memo()));
					builder.putProperty("feeAmount",payment.fee_cents());
					builder.send();

					// Collapsed, only the selected panel shows, with an expand icon so that
					// tapping it opens both choices.
					switch (payment.priceModel()) {

						case ENVIO_SEND:
						case ENVIO_REQUEST:
							mEnviosPanel.setVisibility(View.VISIBLE);
							mEnviosCheck.setVisibility(View.VISIBLE);
							mEnviosCheck.setImageResource(R.drawable.ic_expand_more_black_24dp);
							mGirosPanel.setVisibility(View.GONE);
							break;

						case GIRO_SEND:
						case GIRO_REQUEST:
							mGirosPanel.setVisibility(View.VISIBLE);
							mGirosCheck.setVisibility(View.VISIBLE);
							mGirosCheck.setImageResource(R.drawable.ic_expand_more_black_24dp);
							mEnviosPanel.setVisibility(View.GONE);
							break;
					}
				}

				// Update Envios/Giros fees
				if(fees != null) {
					// Captions come from the fee items: type "money_transfer" fills the Giros
					// caption and "money_send" the Envios caption, which also appends the symbol
					// from PaymentOrder.getSymbol. Other types are ignored; for repeated types the
					// last item wins.
					for(FeeItem item : fees) {
						// Update giros fee
						if(item.type().equals("money_transfer")) {
							String format = getString(R.string.preview_giros_sub1_fmt);
							mGirosSub1.setText(String.format(format, item.fee()));
						}
						// Update envios fee
						if(item.type().equals("money_send")) {
							String format = getString(R.string.preview_envios_sub1_fmt);
							mEnviosSub1.setText(String.format(format, item.fee() + PaymentOrder.getSymbol(item)));
						}
					}
				}

				// Reads fee_cents from payment, which the model converters update when a panel is
				// tapped.
				updateFeeTotals(payment.fee_cents(), amount_cents);

				// If fee selection is disabled, hide the payment type panels
				if(!Config.areFeesEnabled()) {
					// With fees disabled the selector is hidden, but the fee and total rows made
					// visible just above stay on screen.
					hidePaymentPanels();
				}

				break;

			default:
				hideFeeViews();
				break;
		}
	}

	/**
	 * This is the security-code callback. The code is checked again, and the host must be a
	 * HomeActivity for the cast to succeed.
	 */
	@Override
	public void continueCheckout(String securityCode) {
		// The code itself is passed to isAllowed, matching the default branch of onTaskResult. The
		// order sent is the current payment, including any memo added in onButtonClick.
		if (!isAllowed(securityCode))
			return;

		((HomeActivity)getActivity()).sendPayment(payment, securityCode, getChildFragmentManager());
	}

	@Override
	public void onConnectivityChanged(boolean connected) {

	}


	@Override
	public void onTaskResult(String feature) {

		// These feature names must match the strings passed to isAllowed. Any other name is
		// treated as the security code of a deferred checkout.
		switch(feature) {
			case "getFees":
				loadFees();
				break;
			case "onButtonClick":
				onButtonClick();
				break;
			default:
				continueCheckout(feature);
				break;
		}
	}

	/**
	 * Order of steps: permission check, a short button lock, analytics, memo, more analytics,
	 * orderPlaced, then the confirm screen from HomeActivity.
	 */
	@OnClick(R.id.button)
	void onButtonClick() {
		if(!isAllowed("onButtonClick"))
			return;

		// The button stays disabled for 2000 ms; the Handler is built on the calling main thread,
		// so enableButton runs there.
		mButton.setEnabled(false);

		// Re-enable button in 2 seconds automatically
		Handler handler = new Handler();
		handler.postDelayed(() -> enableButton(), 2000);

		// Tracked before the memo is added, so this event sees the order without the newly typed
		// memo.
		Analytics.trackTransaction(getContext(), "Checkout Completed", payment);


		// Add Memo to order
		String memo = mMemoField.getText().toString();
		// An empty field leaves any existing memo; the raw field text, even if empty, is still
		// passed to the tracking calls below.
		if(!TextUtils.isEmpty(memo)) {
			payment = PaymentOrder.builder(payment).memo(memo).build();
		}


		// Both stay empty for TELETON and unlisted types; only the MINICARGAS cases set a subtype.
		String percelTransactionTipo = "";
		String percelTransactionSubtipo = "";

		switch(payment.priceModel()){

			case ENVIO_REQUEST:
			case GIRO_REQUEST:
				Analytics.EventBuilder builder = Analytics.newEventBuilder(getContext(), "Request Money submit");
				builder.putProperty("msisdn", payment.receiver().msisdn());
				builder.putProperty("name", payment.receiver().displayInfo());
				builder.putProperty("amount", payment.amount_cents());
				builder.putProperty("feeType", payment.priceModel().name());
				builder.send();

				percelTransactionTipo = "ask money";
				break;

			case TELETON:
				break;

			case ENVIO_SEND:
			case GIRO_SEND:
				Analytics.EventBuilder builderEnvios = Analytics.newEventBuilder(getContext(), "SendMoney submit");
				builderEnvios.putProperty("msisdn", payment.receiver().msisdn());
				builderEnvios.putProperty("name", payment.receiver().displayInfo());
				builderEnvios.putProperty("amount", payment.amount_cents());
				builderEnvios.putProperty("reason included",!TextUtils.isEmpty(payment.memo()));
				builderEnvios.putProperty("feeType", payment.priceModel().name());
				builderEnvios.send();
				percelTransactionTipo = "send money";
				break;

			case MINICARGAS_MI:
				percelTransactionTipo = "topups to self";
				percelTransactionSubtipo = "self";
				break;

			case MINICARGAS_OTROS:
				percelTransactionTipo = "topups to others";
				percelTransactionSubtipo= "others";
				break;

				default:
					percelTransactionTipo = "";
		}


		Timber.d("Button click... send!!!");

		// requireActivity throws IllegalStateException if the fragment is not attached.
		FragmentActivity activity = requireActivity();

		// Fee and amount are sent as decimal strings of cents, e.g. fee_cents 250 becomes "250";
		// receiverMsisdn gives null when there is no receiver.
		Analytics.trackSetReasonCompleted(activity,
				payment.orderId(),
				"TIGOMONEY",
				percelTransactionTipo,
				percelTransactionSubtipo,
				getString(R.string.currencyprefix),
				true,
				receiverMsisdn(),
				payment.fee_cents()+"",
				payment.amount_cents()+"",
				memo);

		Analytics.trackTransactionAmountCompleted(requireActivity(),
				payment.orderId(),
				"TIGOMONEY",
				percelTransactionTipo,
				getString(R.string.currencyprefix),
				receiverMsisdn(),
				"",
				payment.fee_cents()+"",
				payment.amount_cents()+"",
				memo);


		// Set before showing the confirm screen so onDestroy does not report the order as
		// cancelled.
		orderPlaced = true;

		((HomeActivity) getActivity()).showPaymentConfirm(payment, getChildFragmentManager());

	}



	/**
	 * Views must be bound before payment is read and the labels are set; the arguments must hold a
	 * PaymentOrder under "PAYMENTSTUB".
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.home_preview_frag, container, false);
		ButterKnife.bind(this, v);

		// Get payment information from arguments, and initialize views accordingly
		payment = getArguments().getParcelable("PAYMENTSTUB");

		// Request strings are the defaults; they apply to every model except ENVIO_SEND, GIRO_SEND
		// and TELETON.
		int total_label_res = R.string.preview_totalreq;
		int checkout_label_res = R.string.check_out_request;
		int button_txt_res = R.string.pedir;
		int recipient_str_res = R.string.preview_requestfrom;

		switch(payment.priceModel()){
			default:
				total_label_res = R.string.preview_totalreq;
				checkout_label_res = R.string.check_out_request;
				button_txt_res = R.string.pedir;
				recipient_str_res = R.string.preview_requestfrom;
				break;
			case ENVIO_SEND:
			case GIRO_SEND:
				total_label_res = R.string.preview_totalsent;
				checkout_label_res = R.string.check_out_send;
				button_txt_res = R.string.enviar;
				recipient_str_res = R.string.preview_sendto;
				break;

			// TELETON also hides the memo header and field, so no memo can be typed for it.
			case TELETON:
				mMemoSubheader.setVisibility(View.GONE);
				mMemoField.setVisibility(View.GONE);
				total_label_res = R.string.preview_totalreq_teleton;
				checkout_label_res = R.string.check_out_request_teleton;
				button_txt_res = R.string.donate_button;
				recipient_str_res = R.string.preview_requestfrom_teleton;
		}

		mTotalLabel.setText(total_label_res);
		mRecipientSub.setText(getString(recipient_str_res));
		checkoutLabel = getString(checkout_label_res);

		mButton.setText(getString(button_txt_res));

		// First render, before fees load: captions stay unset and the fee comes from the order as
		// passed in.
		refreshPreview();

		return v;
	}

	/**
	 * Any destroy without a completed checkout, such as back navigation, logs "Order Cancelled".
	 */
	@Override
	public void onDestroy() {
		if(!orderPlaced)
			Analytics.trackTransaction(getContext(), "Order Cancelled", payment);
		super.onDestroy();
	}

	/**
	 * Toggles expansion: tapping the single collapsed panel opens both; tapping a choice while
	 * expanded selects it and collapses. Example: collapsed GIRO_SEND, tap opens both; tap Envios
	 * turns it into ENVIO_SEND, recomputes the fee and collapses.
	 */
	@OnClick(R.id.envios_panel)
	void onEnviosClick() {
		Timber.d("giros panel clicked");

		payment=toEnvioModel(payment);

		expandedPanels = !expandedPanels;

		refreshPreview();
	}

	@OnClick(R.id.giros_panel)
	void onGirosClick() {
		Timber.d("giros panel clicked");

		payment=toGiroModel(payment);
		expandedPanels = !expandedPanels;

		refreshPreview();
	}

	/**
	 * Collapses the choices without changing the price model.
	 */
	@OnClick(R.id.prompt_panel)
	void onPromptClick() {
		expandedPanels = false;
		refreshPreview();
	}

	/**
	 * Fees are fetched again on every resume, and onFeesLoaded refreshes the preview; with fees
	 * disabled the preview is refreshed directly.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity)getActivity()).setBalanceVisible(true);

		if(Config.areFeesEnabled())
			loadFees();
		else
			refreshPreview();

	}

	/**
	 * "Checkout Started" is tracked on every start; a screen name is sent only for send and
	 * request types, other types send none.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Analytics.trackTransaction(getContext(), "Checkout Started", payment);

		switch(payment.priceModel()){
			case ENVIO_SEND:
			case GIRO_SEND:
				Analytics.trackScreen(getContext(), "Send Money Summary");
				break;
			case ENVIO_REQUEST:
			case GIRO_REQUEST:

				Analytics.trackScreen(getContext(), "Request Money Summary");
				break;
		}
		((HomeActivity)getActivity()).setActionBarTitle(checkoutLabel);
	}

}
