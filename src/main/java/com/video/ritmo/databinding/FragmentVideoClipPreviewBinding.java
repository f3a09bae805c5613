/*
 * Wraps the clip-preview layout, a FrameLayout root holding a SimpleVideoView, so callers reach
 * both views without repeated lookups. inflate builds the view tree and passes it to bind, which
 * finds the child and throws when it is absent.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.media.player.view.SimpleVideoView;
import com.video.ritmo.R;

public final class FragmentVideoClipPreviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SimpleVideoView videoView;

  public FragmentVideoClipPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull SimpleVideoView videoView) {
    this.rootView = rootView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoClipPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own FrameLayout rather than parent, and the root
    // is then added by hand; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video_clip_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoClipPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup fall through to the shared error path, where id
    // still holds the resource that was not found so the message can name it.
    missingId: {
      id = R.id.video_view;
      SimpleVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new FragmentVideoClipPreviewBinding((FrameLayout) rootView, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
