/*
 * Adapts ContactListItem rows to a ListView by letting each row build its own view and decide
 * whether it can be tapped.
 */
package com.dorvetec.tigomoney.ui.lvi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ListView adapter over the caller's own list: the caller changes that list and calls
 * notifyDataSetChanged, or uses insert.
 */
public class ContactListAdapter extends ArrayAdapter<ContactListItem> {

    public ContactListAdapter(Context context, List<ContactListItem> items) {
        // Resource 0 is never inflated because getView is overridden. The adapter reads and
        // changes the list it is given.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every row inflates a new view each time it is shown.
        return getItem(position).getView(LayoutInflater.from(getContext()), parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }
}
