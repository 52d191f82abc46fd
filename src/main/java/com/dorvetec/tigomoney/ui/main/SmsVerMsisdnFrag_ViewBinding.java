/*
 * Connects a SmsVerMsisdnFrag to its layout: the constructor fills the fragment's six view fields
 * by id and sends debounced continue-button clicks to onContinue, and unbind clears those fields
 * and detaches the listener.
 */
package com.dorvetec.tigomoney.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.onboarding.DigitKeypad;
import com.dorvetec.tigomoney.R;

public class SmsVerMsisdnFrag_ViewBinding implements Unbinder {
  private SmsVerMsisdnFrag target;

  private View continueButtonView;

  /**
   * Each lookup throws IllegalStateException when the id is missing or the view has another type,
   * so the layout must contain all six ids; this runs inside ButterKnife.bind in onCreateView.
   */
  public SmsVerMsisdnFrag_ViewBinding(final SmsVerMsisdnFrag target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.msisdn = Utils.findRequiredViewAsType(source, R.id.main_msisdn_field, "field 'msisdn'", EditText.class);
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'mContinueButton' and method 'onContinue'");
    target.mContinueButton = Utils.castView(view, R.id.continue_button, "field 'mContinueButton'", Button.class);
    continueButtonView = view;
    // A second click is ignored until the main thread has handled the first, so one tap triggers a
    // single status check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinue(Utils.<Button>castParam(clicked, "doClick", 0, "onContinue", 0, Button.class));
      }
    });
    target.mSmsVerFooter = Utils.findRequiredViewAsType(source, R.id.smsver_footer, "field 'mSmsVerFooter'", TextView.class);
    target.keyPad = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'keyPad'", DigitKeypad.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.fragment_root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    SmsVerMsisdnFrag target = this.target;
    // Unbinding twice throws; the fragment calls unbind once per view, in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.msisdn = null;
    target.mContinueButton = null;
    target.mSmsVerFooter = null;
    target.keyPad = null;
    target.root = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
