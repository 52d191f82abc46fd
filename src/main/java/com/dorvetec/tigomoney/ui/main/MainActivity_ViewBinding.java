/*
 * Finds MainActivity's splash progress bar and content container by id in the source view and
 * clears them on unbind. findRequiredViewAsType fails when a view is missing or of the wrong type,
 * and a second unbind throws IllegalStateException.
 */
package com.dorvetec.tigomoney.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mSplashProgressBar = Utils.findRequiredViewAsType(source, R.id.main_splash_pbar, "field 'mSplashProgressBar'", ProgressBar.class);
    target.contentRoot = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'contentRoot'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashProgressBar = null;
    target.contentRoot = null;
  }
}
