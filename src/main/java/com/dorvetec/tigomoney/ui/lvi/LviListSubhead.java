package com.dorvetec.tigomoney.ui.lvi;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A section title.
 */
public class LviListSubhead extends ContactListItem {
    private final String text;

    public LviListSubhead(String text) {
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        View view = oneLine(inflater, parent, text);
        ((TextView) view.findViewById(android.R.id.text1)).setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }
}
