package com.dorvetec.tigomoney.helpers;

import android.graphics.Paint;

import java.util.Locale;

import timber.log.Timber;

public class Formatting {

    // Our default string formatting should be locale-invariant
    public static String formatUs(String format, Object... args) {
        // Locale.US keeps a dot decimal and ASCII digits, whatever the device locale is.
        return (String.format(Locale.US, format, args));
    }

    /**
     * Pads text with thin and en spaces so that it comes close to a fixed width
     */
    public static class VariableFontWidthPadder {

        private final Paint paint;
        final float thinSpaceWidth;
        final float enSpaceWidth;

        public VariableFontWidthPadder() {
            paint = new Paint(0);
            // Widths are measured at text size 60, and padText compares against that same paint.
            paint.setTextSize(60);
            thinSpaceWidth = paint.measureText("\u200A");
            enSpaceWidth = paint.measureText("\u2002");

            Timber.d("VariableFontWidthPadder aw:%.2f bw:%.2f", thinSpaceWidth, enSpaceWidth);
        }

        public String padText(String text, int fixedWidth) {

            // fw is the width left to fill, with a target of fixedWidth × 25 units; fc is the
            // number of padding characters. Text must not be longer than fixedWidth.
            float fw = fixedWidth * 25.0F - paint.measureText(text);
            int fc = fixedWidth - text.length();
            // Solve linear equations:
            //      x * aw + y * bw = fw
            //      x + y = fc
            float y = (fw - fc * thinSpaceWidth) / (enSpaceWidth - thinSpaceWidth);
            int b = Math.min(Math.max(Math.round(y), 0), fc);
            int a = fc - b;

            // new char[n] holds n NUL characters, which are turned into n spaces.
            String padding = String.valueOf(new char[a]).replace("\0", "\u200A");
            padding += String.valueOf(new char[b]).replace("\0", "\u2002");

            Timber.d("text: %s  fw:%.2f  fc:%d", text, fw, fc);
            Timber.d("  x:%d  y:%d  yf:%.2f  t:%d  width:%.2f", a, b, y, a+b,
                    a * thinSpaceWidth + b * enSpaceWidth);

            return (padding);
        }
    }
}
