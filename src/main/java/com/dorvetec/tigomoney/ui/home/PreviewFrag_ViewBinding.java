/*
 * Connects a PreviewFrag to its inflated layout: each view is looked up by id and stored in the
 * fragment's fields, and the prompt, Giros and Envios panels and the button get click listeners
 * that call the fragment's handlers. unbind undoes this once, clearing the fields and listeners.
 */
package com.dorvetec.tigomoney.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

/**
 * Views with listeners are also kept here so unbind can detach them after the fragment's fields
 * are cleared.
 */
public class PreviewFrag_ViewBinding implements Unbinder {
	private PreviewFrag target;

	private View promptPanelView;
	private View girosPanelView;
	private View enviosPanelView;
	private View buttonView;

	@UiThread
	public PreviewFrag_ViewBinding(final PreviewFrag target, View source) {
		this.target = target;

		target.mRecipientSub = Utils.findRequiredViewAsType(source, R.id.recipient_sub, "field 'mRecipientSub'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.prompt_panel, "field 'mPromptPanel' and method 'onPromptClick'");
		target.mPromptPanel = view;
		promptPanelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onPromptClick();
			}
		});
		 // The same local is reused for each view that needs a listener as well as a field.
		 view = Utils.findRequiredView(source, R.id.giros_panel, "field 'mGirosPanel' and method 'onGirosClick'");
		target.mGirosPanel = view;
		girosPanelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onGirosClick();
			}
		});
		target.mGirosCheck = Utils.findRequiredViewAsType(source, R.id.giros_check, "field 'mGirosCheck'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.envios_panel, "field 'mEnviosPanel' and method 'onEnviosClick'");
		target.mEnviosPanel = view;
		enviosPanelView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onEnviosClick();
			}
		});
		target.mEnviosCheck = Utils.findRequiredViewAsType(source, R.id.envios_check, "field 'mEnviosCheck'", ImageView.class);
		target.mThumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'mThumb'", ImageView.class);
		target.mThumbInitials = Utils.findRequiredViewAsType(source, R.id.thumb_initials, "field 'mThumbInitials'", ImageView.class);
		target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
		target.mNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'mNumber'", TextView.class);
		target.mAmountValue = Utils.findRequiredViewAsType(source, R.id.amount_value, "field 'mAmountValue'", TextView.class);
		target.mFeeValue = Utils.findRequiredViewAsType(source, R.id.fee_value, "field 'mFeeValue'", TextView.class);
		target.mTotalValue = Utils.findRequiredViewAsType(source, R.id.total_value, "field 'mTotalValue'", TextView.class);
		target.mEnviosSub1 = Utils.findRequiredViewAsType(source, R.id.envios_sub1, "field 'mEnviosSub1'", TextView.class);
		target.mGirosSub1 = Utils.findRequiredViewAsType(source, R.id.giros_sub1, "field 'mGirosSub1'", TextView.class);
		target.mPaymentTypeSub = Utils.findRequiredView(source, R.id.payment_type_sub, "field 'mPaymentTypeSub'");
		target.mFeePanel = Utils.findRequiredView(source, R.id.fee_panel, "field 'mFeePanel'");
		target.mTotalValuePanel = Utils.findRequiredView(source, R.id.total_value_panel, "field 'mTotalValuePanel'");
		target.mTotalLabel = Utils.findRequiredViewAsType(source, R.id.preview_total_label, "field 'mTotalLabel'", TextView.class);
		// The button is found as a plain View for its listener and cast to Button for the typed
		// field.
		view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
		target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", Button.class);
		buttonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onButtonClick();
			}
		});
		target.mMemoSubheader = Utils.findRequiredViewAsType(source, R.id.payment_memo_subheader, "field 'mMemoSubheader'", TextView.class);
		target.mMemoField = Utils.findRequiredViewAsType(source, R.id.payment_memo_field, "field 'mMemoField'", EditText.class);
	}

	/**
	 * A second call throws, because target is set to null on the first call.
	 */
	@Override
	@CallSuper
	public void unbind() {
		PreviewFrag target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		// After this, the fragment's fields are null, which is why enableButton checks mButton
		// before use.
		target.mRecipientSub = null;
		target.mPromptPanel = null;
		target.mGirosPanel = null;
		target.mGirosCheck = null;
		target.mEnviosPanel = null;
		target.mEnviosCheck = null;
		target.mThumb = null;
		target.mThumbInitials = null;
		target.mName = null;
		target.mNumber = null;
		target.mAmountValue = null;
		target.mFeeValue = null;
		target.mTotalValue = null;
		target.mEnviosSub1 = null;
		target.mGirosSub1 = null;
		target.mPaymentTypeSub = null;
		target.mFeePanel = null;
		target.mTotalValuePanel = null;
		target.mTotalLabel = null;
		target.mButton = null;
		target.mMemoSubheader = null;
		target.mMemoField = null;


		// Listeners are removed so the views can no longer call the fragment's click handlers.
		promptPanelView.setOnClickListener(null);
		promptPanelView = null;
		girosPanelView.setOnClickListener(null);
		girosPanelView = null;
		enviosPanelView.setOnClickListener(null);
		enviosPanelView = null;
		buttonView.setOnClickListener(null);
		buttonView = null;
	}
}
