/*
 * Wraps the home test layout, a FrameLayout root holding one RecyclerView, in a holder with final
 * fields. inflate builds the tree detached, adds it to parent only on request, then passes the
 * root to bind, which finds the list by id or throws a NullPointerException naming the missing id.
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

public final class FragmentHomeTestBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvHome;

  public FragmentHomeTestBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvHome) {
    this.rootView = rootView;
    this.rvHome = rvHome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which is what
    // the cast in bind needs.
    View root = inflater.inflate(R.layout.fragment_home_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeTestBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rv_home;
      RecyclerView rvHome = ViewBindings.findChildViewById(rootView, id);
      if (rvHome == null) {
        break missingId;
      }

      return new FragmentHomeTestBinding((FrameLayout) rootView, rvHome);
    }
    // Reached only through the break, so id is still rv_home and the message carries its full
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
