/*
 * Exposes a ConstraintLayout held in a public, non-final field as the root; getRoot returns
 * whatever was last assigned to rootView.
 */
package com.video.ritmo.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ItemSettingActionLayoutBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
