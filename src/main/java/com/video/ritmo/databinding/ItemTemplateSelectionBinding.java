/*
 * Exposes a FrameLayout held in a public, non-final field as the root; getRoot returns whatever
 * was last assigned to rootView.
 */
package com.video.ritmo.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemTemplateSelectionBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
