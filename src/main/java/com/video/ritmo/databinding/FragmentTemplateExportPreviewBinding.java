/*
 * Wraps the template export preview layout, a FrameLayout holding a SimpleVideoView, in a holder
 * with final fields. inflate builds the tree without attaching it, adds it to parent on request,
 * and passes the root to bind. bind finds the video view by id or throws a NullPointerException
 * naming video_view.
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

public final class FragmentTemplateExportPreviewBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SimpleVideoView videoView;

  public FragmentTemplateExportPreviewBinding(@NonNull FrameLayout rootView,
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
  public static FragmentTemplateExportPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout's own FrameLayout rather than parent, which the cast
    // in bind relies on.
    View root = inflater.inflate(R.layout.fragment_template_export_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateExportPreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.video_view;
      // ViewBindings.findChildViewById searches only below rootView, so a root that itself carries
      // video_view does not count and bind throws.
      SimpleVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentTemplateExportPreviewBinding((FrameLayout) rootView, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
