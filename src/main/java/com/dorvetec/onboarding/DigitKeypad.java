/*
 * A numeric keypad view that inflates its own layout, wires ten digit keys and a backspace key to
 * one listener, and styles them from XML attributes. The constructor inflates first, because every
 * later step looks up children that only exist after inflation. A digit click hands the key's text
 * to onDigit, and a backspace click calls onDelete; both go through the shared busy flag.
 * Disabling the view disables every child key instead of the view itself.
 */
package com.dorvetec.onboarding;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DigitKeypad extends RelativeLayout {
    /**
     * Receiver of key presses; while it is null, clicks are still consumed but reported nowhere.
     */
    protected KeypadListener listener;
    // Set while a key press is being delivered, so nested presses are ignored.
    protected boolean busy = false;

    public interface KeypadListener {
        void onDigit(CharSequence digit);

        void onDelete();
    }

    public DigitKeypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, Layouts.keypadLayout, this);

        OnClickListener digitListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;

                    if (null != listener) {
                        listener.onDigit(((TextView) v).getText());
                    }

                    busy = false;
                }
            }
        };

        // The first ten children of the inflated layout must be the digit TextViews, at indexes 0
        // to 9; any other child at those positions makes the cast throw.
        TextView listViews[] = new TextView[10];
        for (int i = 0; i < 10; ++i) {
            (getChildAt(i)).setOnClickListener(digitListener);
            listViews[i] = (TextView) getChildAt(i);
        }

        // The backspace container is found by id, and its first child must be the ImageView icon
        // that is styled below.
        FrameLayout backspace = findViewById(Ids.backspaceId);
        backspace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!busy) {
                    busy = true;

                    if (null != listener) {
                        listener.onDelete();
                    }

                    busy = false;
                }
            }
        });

        Resources r = this.getResources();
        // Each style value falls back to the matching resource when the attribute is absent from
        // the XML.
        TypedArray a = r.obtainAttributes(attrs, Styleables.digitKeypad);

        try {
            final int txtColor = a.getColor(
                    Styleables.digitKeypadTextColor,
                    ContextCompat.getColor(context, Colors.keypadTextColor)
            );
            final int txtSize = a.getDimensionPixelSize(
                    Styleables.digitKeypadTextSize,
                    r.getDimensionPixelSize(Dimens.keypadTextSize)
            );
            final int buttonWidth = a.getDimensionPixelSize(
                    Styleables.digitKeypadButtonWidth,
                    r.getDimensionPixelSize(Dimens.keypadButtonWidth)
            );
            final int buttonPadding = a.getDimensionPixelSize(
                    Styleables.digitKeypadButtonPadding,
                    r.getDimensionPixelSize(Dimens.keypadButtonPadding)
            );
            final int backspaceSize = a.getDimensionPixelSize(
                    Styleables.digitKeypadBackspaceSize,
                    r.getDimensionPixelSize(Dimens.keypadBackspaceSize)
            );

            for (int i = 0; i < 10; ++i) {
                TextView t = listViews[i];
                t.setTextColor(txtColor);
                // The size is already in pixels from getDimensionPixelSize, so it is applied as
                // COMPLEX_UNIT_PX rather than being scaled again.
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                final ViewGroup.LayoutParams lp = t.getLayoutParams();
                // Only the width is overridden; the layout's height is kept.
                lp.width = buttonWidth;
                t.setLayoutParams(lp);
                t.setPadding(
                        buttonPadding,
                        buttonPadding,
                        buttonPadding,
                        buttonPadding
                );
            }

            backspace.setPadding(
                    buttonPadding,
                    buttonPadding,
                    buttonPadding,
                    buttonPadding
            );
            ImageView backspaceIcon = (ImageView) backspace.getChildAt(0);
            backspaceIcon.setColorFilter(txtColor);
            ViewGroup.LayoutParams lp = backspaceIcon.getLayoutParams();
            lp.height = backspaceSize;
            lp.width = backspaceSize;
            backspaceIcon.setLayoutParams(lp);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup or cast above
            // throws.
            a.recycle();
        }
    }

    /**
     * Walks all children, the backspace container included, and sets both clickable and enabled on
     * each.
     */
    private void setKeysEnabled(boolean enabled) {
        for (int i = 0, count = this.getChildCount(); i < count; ++i) {
            View v = this.getChildAt(i);
            v.setClickable(enabled);
            v.setEnabled(enabled);
        }
    }

    public void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    /**
     * super is not called, so only the keys change and isEnabled() on the keypad itself keeps its
     * old value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setKeysEnabled(enabled);
    }
}
