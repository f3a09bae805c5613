/*
 * Wraps the template export session layout, a FrameLayout root, in a holder of final view
 * references. inflate builds it detached, attaches it to parent when asked, and calls bind. bind
 * looks up five descendants by id in order and throws a NullPointerException naming the first
 * missing one. Only the progress layer, success layer and progress text are kept as fields;
 * tv_hint and view_animation must exist but are dropped after the check.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.video.ritmo.R;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentTemplateExportSessionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Typed as LinearLayout, so a view with id cl_progress_layer of any other class makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout clProgressLayer;

  @NonNull
  public final FrameLayout flSuccessLayer;

  @NonNull
  public final ThemeTextView tvProgress;

  /**
   * tvHint and viewAnimation are accepted without fields, so the holder gives no way to reach the
   * hint text or the Lottie view.
   */
  public FragmentTemplateExportSessionBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout clProgressLayer, @NonNull FrameLayout flSuccessLayer,
      @NonNull ThemeTextView tvHint, @NonNull ThemeTextView tvProgress,
      @NonNull LottieAnimationView viewAnimation) {
    this.rootView = rootView;
    this.clProgressLayer = clProgressLayer;
    this.flSuccessLayer = flSuccessLayer;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateExportSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_template_export_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateExportSessionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Order decides the message: with both tv_progress and view_animation absent, the break at
    // tv_progress fires first and the exception names tv_progress.
    missingId: {
      id = R.id.cl_progress_layer;
      LinearLayout clProgressLayer = ViewBindings.findChildViewById(rootView, id);
      if (clProgressLayer == null) {
        break missingId;
      }

      id = R.id.fl_success_layer;
      FrameLayout flSuccessLayer = ViewBindings.findChildViewById(rootView, id);
      if (flSuccessLayer == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      ThemeTextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      ThemeTextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.view_animation;
      LottieAnimationView viewAnimation = ViewBindings.findChildViewById(rootView, id);
      if (viewAnimation == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; a differently rooted tree fails
      // here with ClassCastException.
      return new FragmentTemplateExportSessionBinding((FrameLayout) rootView, clProgressLayer,
          flSuccessLayer, tvHint, tvProgress, viewAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
