/*
 * Binds the fragment_video_clip_adjust layout, a FrameLayout root, to typed fields. Those fields
 * are a clip-selection view, a horizontal scroll view for thumbnails and a thumbnail strip view.
 * inflate builds the tree unattached, adds it to the parent on request and passes it to bind. bind
 * requires four children, including tv_title. It either builds the binding or throws an exception
 * naming the first missing id in lookup order.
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

import com.video.ritmo.R;
import com.video.ritmo.ui.videoclip.VideoClipSelectionView;
import com.video.ritmo.ui.videoclip.VideoClipThumbnailView;
import com.video.ritmo.widgets.ObsHScrollView;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentVideoClipAdjustBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final VideoClipSelectionView clipSelection;

  @NonNull
  public final ObsHScrollView hsvThumbnail;

  @NonNull
  public final VideoClipThumbnailView videoThumbnail;

  public FragmentVideoClipAdjustBinding(@NonNull FrameLayout rootView,
      @NonNull VideoClipSelectionView clipSelection, @NonNull ObsHScrollView hsvThumbnail,
      @NonNull ThemeTextView tvTitle, @NonNull VideoClipThumbnailView videoThumbnail) {
    this.rootView = rootView;
    this.clipSelection = clipSelection;
    this.hsvThumbnail = hsvThumbnail;
    this.videoThumbnail = videoThumbnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoClipAdjustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the FrameLayout root, not the parent, is returned and handed to
    // bind.
    View root = inflater.inflate(R.layout.fragment_video_clip_adjust, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoClipAdjustBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup so that, once the block is left by break, id names the
      // failing child; with clip_selection and tv_title both absent, clip_selection is reported.
      id = R.id.clip_selection;
      VideoClipSelectionView clipSelection = ViewBindings.findChildViewById(rootView, id);
      if (clipSelection == null) {
        break missingId;
      }

      id = R.id.hsv_thumbnail;
      ObsHScrollView hsvThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (hsvThumbnail == null) {
        break missingId;
      }

      // tv_title must exist for bind to succeed.
      id = R.id.tv_title;
      ThemeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_thumbnail;
      VideoClipThumbnailView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnail == null) {
        break missingId;
      }

      // The cast needs a FrameLayout root and throws ClassCastException for any other root type.
      return new FragmentVideoClipAdjustBinding((FrameLayout) rootView, clipSelection, hsvThumbnail,
          tvTitle, videoThumbnail);
    }
    // getResourceName maps the failing id to its qualified name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
