/*
 * Connects a RegAcctTermsFrag to its layout. The constructor looks up each view by id in source,
 * stores it in the fragment's fields and installs listeners that forward clicks and check changes
 * to the fragment's handlers; unbind reverses all of it. The binding keeps its own references to
 * the views that carry listeners, so unbind can still detach them after the fragment's fields are
 * cleared. The string given with each lookup appears only in the error message when a view is
 * missing or has the wrong type.
 */
package com.dorvetec.tigomoney.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

public class RegAcctTermsFrag_ViewBinding implements Unbinder {
  private RegAcctTermsFrag target;

  private View continueButtonView;

  private View checkBoxView;

  private View wrongPersonLinkView;

  private View termsTextView;

  public RegAcctTermsFrag_ViewBinding(final RegAcctTermsFrag target, View source) {
    this.target = target;

    // findRequiredView and castView throw IllegalStateException if the id is absent or the view is
    // not of the requested class.
    View view;
    target.mTermsName = Utils.findRequiredViewAsType(source, R.id.terms_name, "field 'mTermsName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.terms_wrong_person, "field 'mTermsWrongPersonLink' and method 'onWrongPersonLinkClick'");
    target.mTermsWrongPersonLink = Utils.castView(view, R.id.terms_wrong_person, "field 'mTermsWrongPersonLink'", TextView.class);
    wrongPersonLinkView = view;
    // Debounced listener: a further click is dropped until the main thread has processed the
    // current one, so a single tap can't fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWrongPersonLinkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_checkbox, "field 'mTermsCheckBox' and method 'onChecked'");
    target.mTermsCheckBox = Utils.castView(view, R.id.terms_checkbox, "field 'mTermsCheckBox'", CheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'mContinueButton' and method 'onContinue'");
    target.mContinueButton = Utils.castView(view, R.id.continue_button, "field 'mContinueButton'", Button.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContinue(Utils.<Button>castParam(clicked, "doClick", 0, "onContinue", 0, Button.class));
      }
    });
    // The terms text only gets a click handler; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.terms_text, "method 'onTermsTextLinkClick'");
    termsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTermsTextLinkClick();
      }
    });
  }

  @Override
  public void unbind() {
    RegAcctTermsFrag target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsName = null;
    target.mTermsWrongPersonLink = null;
    target.mTermsCheckBox = null;
    target.mContinueButton = null;

    wrongPersonLinkView.setOnClickListener(null);
    wrongPersonLinkView = null;
    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
    termsTextView.setOnClickListener(null);
    termsTextView = null;
  }
}
