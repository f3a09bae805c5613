/*
 * Binds the video clip layout: a RelativeLayout root with three FrameLayouts, a ThemeTextView and
 * a view_back view. inflate builds the tree from R.layout.activity_video_clip and passes it to
 * bind, which checks all five children in order before it constructs the binding. Afterwards only
 * the root, tvNext and viewBack are reachable as fields.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.ThemeTextView;

public final class ActivityVideoClipBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ThemeTextView tvNext;

  /**
   * Typed as a plain View, so bind accepts any widget class under the view_back id.
   */
  @NonNull
  public final View viewBack;

  // The frame layouts are required by bind() but not kept.
  public ActivityVideoClipBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout flProgress, @NonNull FrameLayout flVideoClip,
      @NonNull FrameLayout flVideoReview, @NonNull ThemeTextView tvNext, @NonNull View viewBack) {
    this.rootView = rootView;
    this.tvNext = tvNext;
    this.viewBack = viewBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoClipBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoClipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the returned view is always the layout
    // root. When the flag is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_video_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoClipBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The lookups run fl_progress, fl_video_clip, fl_video_review, tv_next and then view_back.
    // Because id is reassigned before each check, the first one missing in that order is reported.
    // For example, a tree with fl_progress but without the other containers reports fl_video_clip.
    missingId: {
      id = R.id.fl_progress;
      FrameLayout flProgress = ViewBindings.findChildViewById(rootView, id);
      if (flProgress == null) {
        break missingId;
      }

      id = R.id.fl_video_clip;
      FrameLayout flVideoClip = ViewBindings.findChildViewById(rootView, id);
      if (flVideoClip == null) {
        break missingId;
      }

      id = R.id.fl_video_review;
      FrameLayout flVideoReview = ViewBindings.findChildViewById(rootView, id);
      if (flVideoReview == null) {
        break missingId;
      }

      id = R.id.tv_next;
      ThemeTextView tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.view_back;
      View viewBack = ViewBindings.findChildViewById(rootView, id);
      if (viewBack == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout.
      return new ActivityVideoClipBinding((RelativeLayout) rootView, flProgress, flVideoClip,
          flVideoReview, tvNext, viewBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
