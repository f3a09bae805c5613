/*
 * Offers a TextView as the whole ViewBinding root. getRoot returns the current value of the
 * public, non-final rootView field.
 */
package com.video.ritmo.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DebugSimpleSpinnerItemBinding implements ViewBinding {
  @NonNull
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }
}
