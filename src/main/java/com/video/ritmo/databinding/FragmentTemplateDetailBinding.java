/*
 * Wraps the template detail layout, a ConstraintLayout root, in a holder of final view references.
 * inflate builds the tree detached from parent, attaches it only when asked, and delegates to
 * bind. bind finds eight descendants by id in a fixed order and throws a NullPointerException
 * naming the first missing one. Seven of those views become fields; iv_up is required by bind but
 * not kept.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.CoverVideoView;
import com.video.ritmo.widgets.ThemeButton;
import com.video.ritmo.widgets.ThemeTextView;
import com.video.ritmo.widgets.VideoDownloadProgressView;

public final class FragmentTemplateDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ThemeButton btnCount;

  @NonNull
  public final ThemeButton btnDuration;

  @NonNull
  public final ThemeButton btnUse;

  @NonNull
  public final VideoDownloadProgressView progress;

  @NonNull
  public final ThemeTextView tvAuthor;

  @NonNull
  public final ThemeTextView tvTips;

  @NonNull
  public final CoverVideoView videoView;

  /**
   * ivUp is checked by bind and passed in but has no field, so it is dropped here.
   */
  public FragmentTemplateDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ThemeButton btnCount, @NonNull ThemeButton btnDuration,
      @NonNull ThemeButton btnUse, @NonNull ImageView ivUp,
      @NonNull VideoDownloadProgressView progress, @NonNull ThemeTextView tvAuthor,
      @NonNull ThemeTextView tvTips, @NonNull CoverVideoView videoView) {
    this.rootView = rootView;
    this.btnCount = btnCount;
    this.btnDuration = btnDuration;
    this.btnUse = btnUse;
    this.progress = progress;
    this.tvAuthor = tvAuthor;
    this.tvTips = tvTips;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root, which bind casts to ConstraintLayout; at this
    // point parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_template_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, since addView is called on it. Adding
      // after inflation still leaves root as the value given to bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Any break exits with id set to the failing lookup, for example R.id.progress when the three
    // buttons and iv_up exist but progress does not. A completed search returns from inside and
    // never reaches the throw.
    missingId: {
      id = R.id.btn_count;
      ThemeButton btnCount = ViewBindings.findChildViewById(rootView, id);
      if (btnCount == null) {
        break missingId;
      }

      id = R.id.btn_duration;
      ThemeButton btnDuration = ViewBindings.findChildViewById(rootView, id);
      if (btnDuration == null) {
        break missingId;
      }

      id = R.id.btn_use;
      ThemeButton btnUse = ViewBindings.findChildViewById(rootView, id);
      if (btnUse == null) {
        break missingId;
      }

      id = R.id.iv_up;
      ImageView ivUp = ViewBindings.findChildViewById(rootView, id);
      if (ivUp == null) {
        break missingId;
      }

      id = R.id.progress;
      // The declared type is enforced by an implicit cast, so a view with id progress that is not
      // a VideoDownloadProgressView throws ClassCastException rather than the missing-view
      // exception.
      VideoDownloadProgressView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_author;
      ThemeTextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      ThemeTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.video_view;
      CoverVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new FragmentTemplateDetailBinding((ConstraintLayout) rootView, btnCount, btnDuration,
          btnUse, ivUp, progress, tvAuthor, tvTips, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
