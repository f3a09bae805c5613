/*
 * Exposes a FrameLayout root through the ViewBinding contract. getRoot returns whatever the
 * public, reassignable rootView field currently holds.
 */
package com.video.ritmo.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityTemplatePayBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
