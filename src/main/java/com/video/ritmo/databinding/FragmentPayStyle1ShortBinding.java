/*
 * getRoot hands back whatever ScrollView is stored in the public, non-final rootView field, which
 * stays null until assigned.
 */
package com.video.ritmo.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FragmentPayStyle1ShortBinding implements ViewBinding {
  @NonNull
  public ScrollView rootView;

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
