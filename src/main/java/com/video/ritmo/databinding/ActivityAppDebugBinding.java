/*
 * View binding for the debug screen layout: both inflate overloads go through bind, which looks up
 * ll_parent and keeps it with the root. A missing view ends in a NullPointerException naming its
 * id instead of a partial binding.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;

/**
 * Binds activity_app_debug: a ScrollView root around the column that the debug sections are added to.
 */
public final class ActivityAppDebugBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llParent;

  private ActivityAppDebugBinding(@NonNull ScrollView rootView, @NonNull LinearLayout llParent) {
    this.rootView = rootView;
    this.llParent = llParent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; addView does the attaching, so attachToParent
    // true with a null parent fails.
    View root = inflater.inflate(R.layout.activity_app_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppDebugBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ll_parent;
      // Searches the root's descendants, not the root itself.
      LinearLayout llParent = ViewBindings.findChildViewById(rootView, id);
      if (llParent == null) {
        break missingId;
      }

      // The cast expects the ScrollView root of this layout; any other root type throws
      // ClassCastException.
      return new ActivityAppDebugBinding((ScrollView) rootView, llParent);
    }
    // id still holds the lookup that failed; getResourceName gives it in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
