/*
 * Binds the reward dialog layout: a ConstraintLayout root holding a ThemeButton, a FrameLayout
 * loading container, an ImageView, a ThemeTextView and a nested ConstraintLayout exposed as view.
 * inflate builds R.layout.dialog_reward and defers to bind, which demands all five children in a
 * fixed order and throws with the first missing id.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.ThemeButton;
import com.video.ritmo.widgets.ThemeTextView;

public final class DialogRewardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ThemeButton btnShowReward;

  @NonNull
  public final FrameLayout containerLoading;

  @NonNull
  public final ThemeTextView tvBack;

  /**
   * A nested ConstraintLayout, distinct from rootView, that bind finds among the root's
   * descendants under the view id.
   */
  @NonNull
  public final ConstraintLayout view;

  // The image view is required by bind() but not kept.
  public DialogRewardBinding(@NonNull ConstraintLayout rootView, @NonNull ThemeButton btnShowReward,
      @NonNull FrameLayout containerLoading, @NonNull ImageView imageView,
      @NonNull ThemeTextView tvBack, @NonNull ConstraintLayout view) {
    this.rootView = rootView;
    this.btnShowReward = btnShowReward;
    this.containerLoading = containerLoading;
    this.tvBack = tvBack;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout root, which is what bind needs. Parent
    // only lends layout params and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRewardBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Each id is assigned before its lookup, so the reported name is the first missing one. If
    // btn_show_reward and container_loading exist but imageView is absent, the message names
    // imageView, and tv_back and view go unchecked.
    missingId: {
      id = R.id.btn_show_reward;
      ThemeButton btnShowReward = ViewBindings.findChildViewById(rootView, id);
      if (btnShowReward == null) {
        break missingId;
      }

      id = R.id.container_loading;
      FrameLayout containerLoading = ViewBindings.findChildViewById(rootView, id);
      if (containerLoading == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.tv_back;
      ThemeTextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.view;
      ConstraintLayout view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root cast expects a ConstraintLayout at the top of the layout.
      return new DialogRewardBinding((ConstraintLayout) rootView, btnShowReward, containerLoading,
          imageView, tvBack, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
