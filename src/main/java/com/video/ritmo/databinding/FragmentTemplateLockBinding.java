/*
 * Binds the fragment_template_lock layout, a ConstraintLayout root holding an unlock frame, a
 * thumbnail image and a SimpleVideoView, to typed fields. inflate creates the tree without letting
 * the inflater attach it, adds it to the parent on request and then calls bind. bind requires five
 * children, including fl_video and iv_lock. On success it builds the binding; otherwise it reports
 * the first missing id, in lookup order.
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

import com.video.media.player.view.SimpleVideoView;
import com.video.ritmo.R;

public final class FragmentTemplateLockBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flUnlockNow;

  @NonNull
  public final ImageView videoThumbnail;

  @NonNull
  public final SimpleVideoView videoView;

  public FragmentTemplateLockBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flUnlockNow, @NonNull FrameLayout flVideo, @NonNull ImageView ivLock,
      @NonNull ImageView videoThumbnail, @NonNull SimpleVideoView videoView) {
    this.rootView = rootView;
    this.flUnlockNow = flUnlockNow;
    this.videoThumbnail = videoThumbnail;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false keeps the return value equal to the layout root even when a
    // parent is given; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_template_lock, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateLockBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // Lookups run in a fixed order and the first null stops the search, so only one missing id
      // is ever reported even if several are absent.
      id = R.id.fl_unlock_now;
      FrameLayout flUnlockNow = ViewBindings.findChildViewById(rootView, id);
      if (flUnlockNow == null) {
        break missingId;
      }

      id = R.id.fl_video;
      FrameLayout flVideo = ViewBindings.findChildViewById(rootView, id);
      if (flVideo == null) {
        break missingId;
      }

      id = R.id.iv_lock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      id = R.id.video_view;
      SimpleVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The unchecked cast needs a ConstraintLayout root; any other root type fails with
      // ClassCastException after all five lookups have succeeded.
      return new FragmentTemplateLockBinding((ConstraintLayout) rootView, flUnlockNow, flVideo,
          ivLock, videoThumbnail, videoView);
    }
    // getResourceName yields the package-qualified name of the failing id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
