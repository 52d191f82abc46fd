/*
 * Connects a PinFrag to its layout. The constructor looks up each view by id, stores it in the
 * fragment's fields and attaches the logo and continue click handlers; unbind reverses all of
 * this. Construction must come after the view exists, and unbind may run only once per binding.
 * The two clickable views are kept here so their listeners can be removed.
 */
package com.dorvetec.tigomoney.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.onboarding.DigitKeypad;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.view.CompositeJuvoEditTextsLayout;

/**
 * Binds PinFrag's views and clicks. ButterKnife also uses it for subclasses without their own
 * binding (CreatePinFrag); PinEntryFrag_ViewBinding extends it.
 */
public class PinFrag_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target means the bindings are already gone.
   */
  private PinFrag target;

  private View logoView;

  private View continueButtonView;

  @UiThread
  public PinFrag_ViewBinding(final PinFrag target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, with the quoted field description, when the id is missing or the
    // view has another type.
    target.keyboard = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'keyboard'", DigitKeypad.class);
    view = Utils.findRequiredView(source, R.id.pin_logo, "field 'mLogo' and method 'onLogoClick'");
    target.mLogo = Utils.castView(view, R.id.pin_logo, "field 'mLogo'", ImageView.class);
    logoView = view;
    // Debounced: a second tap before the main thread's next pass is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogoClick();
      }
    });
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.pin_title, "field 'mTitleText'", TextView.class);
    target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.pin_subtitle, "field 'mSubtitleText'", TextView.class);
    target.mAlternateLink = Utils.findRequiredViewAsType(source, R.id.pin_link, "field 'mAlternateLink'", TextView.class);
    target.pinsLayout = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinsLayout'", CompositeJuvoEditTextsLayout.class);
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'mContinueButton' and method 'onContinue'");
    target.mContinueButton = Utils.castView(view, R.id.continue_button, "field 'mContinueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is cast to Button before onContinue receives it.
        target.onContinue(Utils.castParam(clicked, "doClick", 0, "onContinue", 0, Button.class));
      }
    });
    target.mPinDesc = Utils.findRequiredViewAsType(source, R.id.pin_desc, "field 'mPinDesc'", TextView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading_pbar, "field 'mLoading'", ProgressBar.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.fragment_root, "field 'root'", ConstraintLayout.class);
    // mPins holds the four pin fields in order 0 to 3. Null entries would be dropped, but required
    // lookups never return null.
    target.mPins = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.main_pin_0, "field 'mPins'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.main_pin_1, "field 'mPins'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.main_pin_2, "field 'mPins'", EditText.class),
        Utils.findRequiredViewAsType(source, R.id.main_pin_3, "field 'mPins'", EditText.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    PinFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the fragment holds no views once they are released.
    target.keyboard = null;
    target.mLogo = null;
    target.mTitleText = null;
    target.mSubtitleText = null;
    target.mAlternateLink = null;
    target.pinsLayout = null;
    target.mContinueButton = null;
    target.mPinDesc = null;
    target.mLoading = null;
    target.root = null;
    target.mPins = null;

    // Removes the click listeners, which reference the fragment, before dropping the views.
    logoView.setOnClickListener(null);
    logoView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
