/*
 * Binds the fragment_template_video layout, a FrameLayout root holding an ExoPlayer
 * AspectRatioFrameLayout, a GLSurfaceView and a black mask view, to typed fields. inflate builds
 * the tree unattached, adds it to the parent if asked and calls bind. bind resolves the three
 * children in order and either builds the binding or throws an exception naming the first id not
 * found.
 */
package com.video.ritmo.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.video.ritmo.R;

public final class FragmentTemplateVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AspectRatioFrameLayout aspectLayout;

  /**
   * Looked up under the id gl_player_view.
   */
  @NonNull
  public final GLSurfaceView playerSurfaceView;

  @NonNull
  public final View viewBlackMask;

  public FragmentTemplateVideoBinding(@NonNull FrameLayout rootView,
      @NonNull AspectRatioFrameLayout aspectLayout, @NonNull GLSurfaceView playerSurfaceView,
      @NonNull View viewBlackMask) {
    this.rootView = rootView;
    this.aspectLayout = aspectLayout;
    this.playerSurfaceView = playerSurfaceView;
    this.viewBlackMask = viewBlackMask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's FrameLayout root, which bind casts.
    View root = inflater.inflate(R.layout.fragment_template_video, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the block report exactly the child that
      // was missing; if aspect_layout is absent, nothing else is looked up.
      id = R.id.aspect_layout;
      AspectRatioFrameLayout aspectLayout = ViewBindings.findChildViewById(rootView, id);
      if (aspectLayout == null) {
        break missingId;
      }

      id = R.id.gl_player_view;
      // The id gl_player_view does not match the field name playerSurfaceView.
      GLSurfaceView playerSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (playerSurfaceView == null) {
        break missingId;
      }

      id = R.id.view_black_mask;
      View viewBlackMask = ViewBindings.findChildViewById(rootView, id);
      if (viewBlackMask == null) {
        break missingId;
      }

      // A root other than a FrameLayout fails this cast with ClassCastException after all lookups
      // have passed.
      return new FragmentTemplateVideoBinding((FrameLayout) rootView, aspectLayout, playerSurfaceView,
          viewBlackMask);
    }
    // The numeric id is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
