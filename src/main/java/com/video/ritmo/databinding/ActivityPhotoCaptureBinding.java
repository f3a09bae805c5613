/*
 * View binding for the photo capture layout, whose single required view is fl_preview. inflate
 * delegates to bind, which throws a NullPointerException naming the id if fl_preview is absent.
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

/**
 * Binds activity_photo_capture: a FrameLayout root holding the fl_preview container.
 */
public final class ActivityPhotoCaptureBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout flPreview;

  /**
   * Public and unchecked: it stores whatever views it is given.
   */
  public ActivityPhotoCaptureBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flPreview) {
    this.rootView = rootView;
    this.flPreview = flPreview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root itself; the parent, when given, only shapes its
    // LayoutParams.
    View root = inflater.inflate(R.layout.activity_photo_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoCaptureBinding bind(@NonNull View rootView) {
    // There is only one lookup, so a failure is reported directly below.
    int id = R.id.fl_preview;
    FrameLayout flPreview = ViewBindings.findChildViewById(rootView, id);
    if (flPreview == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout or the cast throws ClassCastException.
    return new ActivityPhotoCaptureBinding((FrameLayout) rootView, flPreview);
  }
}
