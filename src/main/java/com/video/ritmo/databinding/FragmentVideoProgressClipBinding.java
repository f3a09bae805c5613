/*
 * Exposes a FrameLayout held in a public, non-final field as the root; getRoot returns whatever
 * was last assigned to image.
 */
package com.video.ritmo.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentVideoProgressClipBinding implements ViewBinding {
  @NonNull
  public FrameLayout image;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return this.image;
  }
}
