/*
 * Wraps the long photo capture layout, rooted at a ConstraintLayout, in a holder of final view
 * references. bind is the only factory. It finds nine descendants by id in a fixed order and
 * throws a NullPointerException naming the first one missing; otherwise it builds the holder. The
 * holder keeps eight of them; fl_container is looked up and handed to the constructor but has no
 * field.
 */
package com.video.ritmo.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;

public final class FragmentPhotoCaptureLongBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Declared as plain View, like viewCancel, viewConfirm and viewShotAnimation, so any widget
   * class the layout uses for these ids passes the lookup without a cast error.
   */
  @NonNull
  public final View btnCapture;

  @NonNull
  public final ConstraintLayout flDecideLayer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivSwitch;

  @NonNull
  public final View viewCancel;

  @NonNull
  public final View viewConfirm;

  @NonNull
  public final View viewShotAnimation;

  /**
   * flContainer is accepted but never assigned, so callers cannot reach that FrameLayout through
   * the holder.
   */
  public FragmentPhotoCaptureLongBinding(@NonNull ConstraintLayout rootView,
      @NonNull View btnCapture, @NonNull FrameLayout flContainer,
      @NonNull ConstraintLayout flDecideLayer, @NonNull ImageView ivBack,
      @NonNull ImageView ivPreview, @NonNull ImageView ivSwitch, @NonNull View viewCancel,
      @NonNull View viewConfirm, @NonNull View viewShotAnimation) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.flDecideLayer = flDecideLayer;
    this.ivBack = ivBack;
    this.ivPreview = ivPreview;
    this.ivSwitch = ivSwitch;
    this.viewCancel = viewCancel;
    this.viewConfirm = viewConfirm;
    this.viewShotAnimation = viewShotAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoCaptureLongBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // A return inside this block skips the throw. Each break leaves id holding the lookup that
    // failed, for example R.id.iv_back when the first three views exist but iv_back does not.
    missingId: {
      id = R.id.btn_capture;
      View btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      // fl_container must exist even though only its presence is checked; a layout without it
      // fails here with that id in the message.
      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.fl_decide_layer;
      ConstraintLayout flDecideLayer = ViewBindings.findChildViewById(rootView, id);
      if (flDecideLayer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_switch;
      ImageView ivSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitch == null) {
        break missingId;
      }

      id = R.id.view_cancel;
      View viewCancel = ViewBindings.findChildViewById(rootView, id);
      if (viewCancel == null) {
        break missingId;
      }

      id = R.id.view_confirm;
      View viewConfirm = ViewBindings.findChildViewById(rootView, id);
      if (viewConfirm == null) {
        break missingId;
      }

      id = R.id.view_shot_animation;
      View viewShotAnimation = ViewBindings.findChildViewById(rootView, id);
      if (viewShotAnimation == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; a tree rooted at another class
      // throws ClassCastException after all lookups pass.
      return new FragmentPhotoCaptureLongBinding((ConstraintLayout) rootView, btnCapture,
          flContainer, flDecideLayer, ivBack, ivPreview, ivSwitch, viewCancel, viewConfirm,
          viewShotAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
