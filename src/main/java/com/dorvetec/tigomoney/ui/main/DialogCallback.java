/*
 * Receives button taps and the close of a message dialog; the request code tells callers which
 * content was shown.
 */
package com.dorvetec.tigomoney.ui.main;

/**
 * Callback of {@link com.dorvetec.tigomoney.ui.TigoMoneyMessageDialog}.
 */
public interface DialogCallback {
    /**
     * A button was tapped; requestCode is the one given to setContent.
     */
    void onButtonClick(int requestCode);

    void onDismissed();
}
