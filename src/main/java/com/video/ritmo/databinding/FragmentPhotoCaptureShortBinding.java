/*
 * getRoot returns the public, non-final rootView field as is, which holds null until some caller
 * assigns a ConstraintLayout to it.
 */
package com.video.ritmo.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class FragmentPhotoCaptureShortBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
