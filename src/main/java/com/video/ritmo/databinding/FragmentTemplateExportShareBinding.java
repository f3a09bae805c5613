/*
 * Binds the fragment_template_export_share layout, whose root is a ConstraintLayout, to typed
 * fields for its two button views and its export hint text. inflate builds the view tree, attaches
 * it to the parent only if asked, and passes the layout's own root to bind. bind looks up each
 * required child by id, in a fixed order. It then either builds the binding or throws an exception
 * naming the first id it could not find.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentTemplateExportShareBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View btnHome;

  @NonNull
  public final View btnShare;

  @NonNull
  public final ThemeTextView tvExportHint;

  public FragmentTemplateExportShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull View btnHome, @NonNull View btnShare, @NonNull ThemeTextView tvExportHint,
      @NonNull ThemeTextView tvHome, @NonNull ThemeTextView tvShare) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnShare = btnShare;
    this.tvExportHint = tvExportHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateExportShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can derive the root's layout params, but attachToRoot
    // is false so the call returns the layout's root rather than the parent; bind depends on
    // getting that root.
    View root = inflater.inflate(R.layout.fragment_template_export_share, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateExportShareBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the failing one; with
      // btn_home and btn_share both absent, the message names btn_home.
      id = R.id.btn_home;
      View btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_share;
      View btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.tv_export_hint;
      ThemeTextView tvExportHint = ViewBindings.findChildViewById(rootView, id);
      if (tvExportHint == null) {
        break missingId;
      }

      id = R.id.tv_home;
      ThemeTextView tvHome = ViewBindings.findChildViewById(rootView, id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.tv_share;
      ThemeTextView tvShare = ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, not the
      // missing-view error.
      return new FragmentTemplateExportShareBinding((ConstraintLayout) rootView, btnHome, btnShare,
          tvExportHint, tvHome, tvShare);
    }
    // Turns the numeric id into its full resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
