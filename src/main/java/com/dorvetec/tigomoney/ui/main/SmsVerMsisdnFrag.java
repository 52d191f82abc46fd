/*
 * Phone number entry screen of registration. An in-layout digit keypad types into an EditText that
 * MsisdnMaskWatcher keeps formatted against "09dd dddddd", and continue is enabled once all 11
 * characters are present. Continue converts the number to international form, strips non-digits
 * and asks MsisdnStatusViewModel to check it; the LiveData result goes to
 * MainActivity.onStatusResult or to handleFailure. The view model is created once in onCreate,
 * while bindings, watcher and observer are set up again in each onCreateView.
 */
package com.dorvetec.tigomoney.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvetec.onboarding.DigitKeypad;
import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.domain.model.MsisdnStatus;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.helpers.LayoutUtils;
import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.helpers.StringUtils;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.viewmodel.MsisdnStatusViewModel;
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory;
import com.dorvetec.tigomoney.viewmodel.resource.Resource;
import timber.log.Timber;

public class SmsVerMsisdnFrag extends BaseMainFragment {

  @BindView(R.id.scrollView) ScrollView scrollView;
  @BindView(R.id.main_msisdn_field) EditText msisdn;
  @BindView(R.id.continue_button) Button mContinueButton;
  @BindView(R.id.smsver_footer) TextView mSmsVerFooter;
  @BindView(R.id.keyboard) DigitKeypad keyPad;
  @BindView(R.id.fragment_root) ConstraintLayout root;

  /**
   * Survives view recreation; onCreateView replaces it with a watcher bound to the new EditText.
   */
  private TextWatcher msisdnWatcher = null;

  private EventTracker tracker = TrackerProvider.getTracker();

  private Unbinder unbinder;
  private MsisdnStatusViewModel viewModel;

  public SmsVerMsisdnFrag() {
    name = "Startup-EnterPhone";
  }

  /**
   * Returns true to consume the touch, so the EditText's own touch handling doesn't run; focus and
   * the in-layout keypad are set here instead.
   */
  private boolean onMsisdnTouch(View v, MotionEvent event) {
    msisdn.requestFocus();
    LayoutUtils.showKeypad(root, keyPad);
    return true;
  }

  /**
   * Reformats the field after every edit: onTextChanged marks the edited range, and
   * afterTextChanged extracts the digits, rebuilds the text with the mask's literals in place and
   * moves the cursor. In the mask, 'd' is a digit slot and every other character is a literal the
   * user never has to type.
   */
  private class MsisdnMaskWatcher implements TextWatcher {

    private final String mask;

    private RelativeSizeSpan sizeSpan;
    private Spannable spannable;
    private EditText input;

    public MsisdnMaskWatcher(String mask, EditText input) {
      this.mask = mask;
      this.input = input;
    }

    /**
     * Keeps only the characters of raw that sit on 'd' slots of mask, so mergeMasked("09dd",
     * "0912") gives "12"; a literal that doesn't match is logged and dropped. Characters past the
     * end of mask are appended unchanged.
     */
    private String mergeMasked(String mask, String raw) {
      StringBuilder sb = new StringBuilder();
      int i = 0;
      while (i < mask.length() && i < raw.length()) {
        char m = mask.charAt(i);
        char r = raw.charAt(i);
        if (m == 'd') {
          sb.append(r);
        } else if (m != r) {
          Timber.e("Opps != m:%s r:%s", m, r);
        }
        i++;
      }
      // Characters typed beyond the mask are kept as they are
      if (i >= mask.length()) {
        sb.append(raw.substring(i, raw.length()));
      }
      return sb.toString();
    }

    private boolean isMaskPosition(int start) {
      return start < mask.length() && start >= 0 && mask.charAt(start) != 'd';
    }

    @Override
    public void afterTextChanged(Editable s) {
      // The listener is removed while the text is rewritten, so setText doesn't re-enter this
      // method; it is added back at the end.
      input.removeTextChangedListener(this);
      int start = spannable.getSpanStart(sizeSpan);
      int end = spannable.getSpanEnd(sizeSpan);
      String finalText = s.toString();
      // For a pure deletion the span is empty (start == end), so the mask split moves one slot
      // right to cover the removed character.
      int applyMaskToEnd = (start == end) ? end + 1 : start;
      String maskHead = mask.substring(0, start);
      String maskMid = mask.substring(start, applyMaskToEnd);
      String maskTail = mask.substring(applyMaskToEnd, mask.length());
      String rawHead = finalText.substring(0, start);
      String rawMid = finalText.substring(start, end);
      String rawTail = finalText.substring(end, finalText.length());

      // Find prefix matched characters and don't include them
      int numTypedChars = rawMid.length();
      // Typed characters that repeat the upcoming literals are absorbed: typing "0" into an empty
      // field matches the mask's leading "0", leaves rawMid empty, and the field becomes "09".
      int numTailChars = maskTail.length();
      int numPrefixMatchedChars = 0;
      while (numPrefixMatchedChars < numTypedChars && numPrefixMatchedChars < numTailChars
          && rawMid.charAt(numPrefixMatchedChars) == maskTail.charAt(numPrefixMatchedChars)) {
        numPrefixMatchedChars++;
      }
      if (numPrefixMatchedChars > 0) {
        rawMid = rawMid.substring(numPrefixMatchedChars, numTypedChars).replaceAll("[^\\d]", "");
      }

      String maskedHead = mergeMasked(maskHead, rawHead);
      String maskedTail = mergeMasked(maskTail, rawTail);

      // Deleting a mask character also deletes the digit before it
      if (StringUtils.isEmpty(rawMid) && isMaskPosition(start)
          && maskedHead.length() > 0) {
        // For example, deleting the space of "0912 " leaves the digit "1", and the field shows
        // "091".
        maskedHead = maskedHead.substring(0, maskedHead.length() - 1);
      }
      int plainCursor = (maskedHead + rawMid).length();
      String plainText = maskedHead + rawMid + maskedTail;

      // Apply mask: insert the mask characters and fill the rest from the plain text.
      StringBuilder finalOutput = new StringBuilder();
      int offset = start;
      int placeHolderCount = -1;
      // Worked example: with "0912" shown, typing "3" gives digits "123" and cursor 3. The loop
      // emits "0", "9", "1", "2", the literal space and "3", then stops at the next slot, giving
      // "0912 3". Leading literals are emitted even with no digits, so an emptied field still
      // reads "09".
      for (int i = 0; i < mask.length(); i++) {
        if (isMaskPosition(i)) {
          finalOutput.append(mask.charAt(i));
        } else {
          placeHolderCount++;
          if (placeHolderCount == plainCursor) {
            offset = finalOutput.length();
          }

          if (placeHolderCount >= plainText.length()) {
            break;
          }
          char c = plainText.charAt(placeHolderCount);
          finalOutput.append(c);
        }
      }

      input.setText(finalOutput.toString());

      // The cursor goes one past the slot found above, capped at the text length; when the field
      // holds exactly the built text, it is then moved to the end.
      int masksep = offset + 1; // push cursor past mask character
      int min = Math.min(finalOutput.toString().length(), masksep);
      int max = Math.max(0, min);
      input.setSelection(max);
      if (finalOutput.toString().length() == input.getText().length()) {
        input.setSelection(finalOutput.toString().length());
      }
      input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Timber.v("mPinAdvancer.onTextChanged s:%s start:%s count:%s", s.toString(), start, count);
      // The span covers the inserted range in the new text, start to start + count; for a deletion
      // it is empty at start, which afterTextChanged reads.
      sizeSpan = new RelativeSizeSpan(1f);
      spannable = new SpannableString(s);
      spannable.setSpan(sizeSpan, start, start + count, Spanned.SPAN_COMPOSING);
      // A full mask is 11 characters, e.g. "0912 345678", so the button is enabled only at full
      // length.
      boolean valid = s.length() >= 11;
      mContinueButton.setEnabled(valid);
      if (valid) {
        LayoutUtils.hideKeypad(root, keyPad); // don't clutter up the view with the keyboard
      }
    }
  }

  private void observeResult(Resource<MsisdnStatus> msisdnStatusResource) {
    msisdnStatusResource.handle(
        getMainActivity()::onStatusResult,
        error -> handleFailure(error));
  }

  private void handleFailure(ApiException error) {
    switch (error.code()) {
      case 4:
        // expected status code, no error dialog
        break;
      default:
        ErrorHandler.from(getActivity()).handle(error);
        break;
    }

    // Runs for every failure, shown or not, so the user can resend.
    setContinueState(true);
  }

  public void observeViewModel() {
    // observe validation
    viewModel.getStatus().observe(getViewLifecycleOwner(), this::observeResult);
  }

  /**
   * Update the state of the continue button.
   *
   * @param isEnabled        Determines if the button is enabled or not based on the current state.
   */
  public void setContinueState(boolean isEnabled) {
    if (mContinueButton == null || msisdn == null) {
      return;
    }

    mContinueButton.setEnabled(isEnabled);

    // Disabled means a check is in progress: the keypad is hidden (INVISIBLE keeps its space) and
    // the button reads verifying. Enabled means a retry, with resend text and the timeout footer.
    keyPad.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
    if (isEnabled) {
      mContinueButton.setText(getText(R.string.resend_button));
      msisdn.requestFocus();
      mSmsVerFooter.setText(getText(R.string.timeout_error));
    } else {
      mContinueButton.setText(getText(R.string.verifying_button));
    }
  }

  @Override
  public String getFieldValue() {
    if (msisdn == null) {
      return "";
    }

    // convert the leading 0 to the 595 country code
    String typed = msisdn.getText().toString();
    // E.g. "0912 345678" becomes "595912 345678"; the space stays until onContinue strips it.
    return typed.replaceFirst("^0", "595");
  }

  @Override
  public boolean isInputComplete() {
    return JuvoPhone.isValidMsisdn(getFieldValue());
  }

  @OnClick(R.id.continue_button)
  void onContinue(Button button) {
    Analytics.EventBuilder builder = Analytics.event(getContext(), "Registration MSISDN provided");
    builder.put("msisdn", getFieldValue());
    builder.send();

    tracker.track("Registration Wait Code");

    String msisdnValue = getFieldValue();
    // Non-digits are removed before the check, so "595912 345678" is sent as "595912345678".
    viewModel.checkMsisdnStatus(msisdnValue.replaceAll("[^\\d]", ""));
    setContinueState(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel =
        ViewModelProviders.of(this, new ViewModelFactory()).get(MsisdnStatusViewModel.class);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The main layout view
    View layout = inflater.inflate(R.layout.main_smsver_msisdn_frag, container, false);

    unbinder = ButterKnife.bind(this, layout);

    mContinueButton.setEnabled(false);

    // Remove a watcher left from an earlier view
    if (msisdnWatcher != null) {
      msisdn.removeTextChangedListener(msisdnWatcher);
    }
    msisdnWatcher = new MsisdnMaskWatcher("09dd dddddd", msisdn);

    msisdn.addTextChangedListener(msisdnWatcher);
    // fill fields passed into fragment
    Bundle args = getArguments();
    // A passed international number is shown in local form, with a leading "595" turned into "0",
    // and setText runs it through the watcher.
    if (args != null && args.containsKey("ARG_MSISDN")) {
      String number = args.getString("ARG_MSISDN");
      number = number.replaceFirst("^595", "0");
      msisdn.setText(number);
    }

    msisdn.setOnTouchListener(this::onMsisdnTouch);

    LayoutUtils.attachKeypad(msisdn, root, keyPad);
    LayoutUtils.showKeypad(root, keyPad);

    // Keypad edits go through the EditText, so every digit and deletion passes through the mask
    // watcher; delete always removes the last character, wherever the cursor is.
    keyPad.setListener(new DigitKeypad.KeypadListener() {
      @Override
      public void onDelete() {
        CharSequence text = msisdn.getText();
        if (!StringUtils.isEmpty(text)) {
          msisdn.getEditableText().delete(text.length() - 1, text.length());
        }
      }

      @Override
      public void onDigit(CharSequence digit) {
        msisdn.append(digit);
      }
    });
    msisdn.setTransformationMethod(null);

    observeViewModel();

    return layout;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onStart() {
    super.onStart();
    getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    Analytics.trackScreen(getContext(), "Registration MSISDN");
  }

  @Override
  public void onStop() {
    super.onStop();
    getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  void restoreFieldValue(String value) {
    // Expects a non-null international number; a leading "595" becomes "0" before the watcher
    // formats it.
    value = value.replaceFirst("^595", "0");
    msisdn.setText(value);
  }
}
