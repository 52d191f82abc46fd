/*
 * Reuses LviDescription's one-line row and its disabled state, changing only the font.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A section title: a description line in bold.
 */
public class LviListSubhead extends LviDescription {

    public LviListSubhead(String text) {
        super(text);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // The parent's view already has text1 set, so only the typeface is changed here, to bold.
        View view = super.getView(inflater, parent);
        ((TextView) view.findViewById(android.R.id.text1)).setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }
}
