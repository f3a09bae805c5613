/*
 * Implements ViewBinding over a RelativeLayout root. getRoot returns the present contents of the
 * public, non-final rootView field.
 */
package com.video.ritmo.databinding;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityTemplateShareLongBinding implements ViewBinding {
  @NonNull
  public RelativeLayout rootView;

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
