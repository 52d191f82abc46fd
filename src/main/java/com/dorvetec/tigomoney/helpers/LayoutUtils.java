/*
 * Wires inputs to an in-app digit keypad and animates the keypad in and out of a ConstraintLayout.
 */
package com.dorvetec.tigomoney.helpers;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvetec.onboarding.DigitKeypad;

/**
 * Shows and hides the in-app digit keypad of a screen instead of the system keyboard.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * The input no longer opens the system keyboard; focusing or clicking it shows the keypad.
     */
    public static void attachKeypad(View input, ConstraintLayout root, DigitKeypad keypad) {
        // Only EditText views have their system keyboard suppressed; other views just get the
        // focus listener.
        if (input instanceof EditText) {
            ((EditText) input).setShowSoftInputOnFocus(false);
        }
        // A row of boxes (CompositeJuvoEditTextsLayout): each box gets the same treatment.
        if (input instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) input;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachKeypad(group.getChildAt(i), root, keypad);
            }
        }
        // Set on every view visited, groups included; losing focus does not hide the keypad, so
        // callers must call hideKeypad themselves.
        input.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showKeypad(root, keypad);
            }
        });
    }

    public static void showKeypad(ConstraintLayout root, DigitKeypad keypad) {
        // The transition must begin before the visibility change so that the change is animated;
        // GONE lets the rest of the layout reclaim the keypad's space.
        TransitionManager.beginDelayedTransition(root);
        keypad.setVisibility(View.VISIBLE);
    }

    public static void hideKeypad(ConstraintLayout root, DigitKeypad keypad) {
        TransitionManager.beginDelayedTransition(root);
        keypad.setVisibility(View.GONE);
    }
}
