/*
 * Binds the fragment_template_select layout, a FrameLayout root around one RecyclerView, to typed
 * fields. inflate creates the tree unattached, optionally adds it to the parent and then calls
 * bind. bind requires the rv_selection child and throws with that id's resource name if it is
 * absent.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;

public final class FragmentTemplateSelectBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvSelection;

  public FragmentTemplateSelectBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvSelection) {
    this.rootView = rootView;
    this.rvSelection = rvSelection;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the FrameLayout root instead of the parent.
    View root = inflater.inflate(R.layout.fragment_template_select, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateSelectBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      id = R.id.rv_selection;
      RecyclerView rvSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvSelection == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentTemplateSelectBinding((FrameLayout) rootView, rvSelection);
    }
    // Only rv_selection can be missing at this point, so the message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
