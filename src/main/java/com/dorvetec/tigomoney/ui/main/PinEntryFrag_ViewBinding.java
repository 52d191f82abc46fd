/*
 * Adds the forgotten-PIN click binding on top of PinFrag's bindings. The listener is debounced,
 * and unbind removes it before the parent bindings are cleared.
 */
package com.dorvetec.tigomoney.ui.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

public class PinEntryFrag_ViewBinding extends PinFrag_ViewBinding {
  private PinEntryFrag target;

  private View pinLink;

  public PinEntryFrag_ViewBinding(final PinEntryFrag target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.pin_link, "method 'onAlternateLinkClick'");
    pinLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAlternateLinkClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The target check comes before the listener is cleared, so a second unbind throws before
    // touching pinLink.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    pinLink.setOnClickListener(null);
    pinLink = null;

    super.unbind();
  }
}
