/*
 * Binds the fragment_template_progress layout, a FrameLayout root holding a SeekBar, a play-time
 * text and a play-state view, to typed fields. inflate creates the tree unattached, adds it to the
 * parent if asked and calls bind. bind looks up the three children in order and either builds the
 * binding or throws an exception naming the first absent id.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentTemplateProgressBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final SeekBar sbPlayProgress;

  @NonNull
  public final ThemeTextView tvPlayTime;

  @NonNull
  public final View viewPlayState;

  public FragmentTemplateProgressBinding(@NonNull FrameLayout rootView,
      @NonNull SeekBar sbPlayProgress, @NonNull ThemeTextView tvPlayTime,
      @NonNull View viewPlayState) {
    this.rootView = rootView;
    this.sbPlayProgress = sbPlayProgress;
    this.tvPlayTime = tvPlayTime;
    this.viewPlayState = viewPlayState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the FrameLayout root itself, which is what bind
    // needs for its cast.
    View root = inflater.inflate(R.layout.fragment_template_progress, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // id is updated before each lookup so that a break leaves it on the failing child; if
      // sb_play_progress is missing, the later two are not looked up.
      id = R.id.sb_play_progress;
      SeekBar sbPlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (sbPlayProgress == null) {
        break missingId;
      }

      id = R.id.tv_play_time;
      ThemeTextView tvPlayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTime == null) {
        break missingId;
      }

      id = R.id.view_play_state;
      View viewPlayState = ViewBindings.findChildViewById(rootView, id);
      if (viewPlayState == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException.
      return new FragmentTemplateProgressBinding((FrameLayout) rootView, sbPlayProgress,
          tvPlayTime, viewPlayState);
    }
    // The resource name of the failing id is put into the message in place of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
