/*
 * Binds the error-handling dialog layout: a FrameLayout root, an error icon held as a plain View,
 * and four ThemeTextViews (tvDesc, tvIgnore, tvTitle, tvTryItNow). inflate creates the tree from
 * R.layout.dialog_error_handle and passes it to bind, which requires all five children before it
 * returns a binding and throws when any one is missing.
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
import com.video.ritmo.widgets.ThemeTextView;

public final class DialogErrorHandleBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Looked up without a specific widget class, so any view type under icon_error satisfies bind.
   */
  @NonNull
  public final View iconError;

  @NonNull
  public final ThemeTextView tvDesc;

  @NonNull
  public final ThemeTextView tvIgnore;

  @NonNull
  public final ThemeTextView tvTitle;

  @NonNull
  public final ThemeTextView tvTryItNow;

  public DialogErrorHandleBinding(@NonNull FrameLayout rootView, @NonNull View iconError,
      @NonNull ThemeTextView tvDesc, @NonNull ThemeTextView tvIgnore,
      @NonNull ThemeTextView tvTitle, @NonNull ThemeTextView tvTryItNow) {
    this.rootView = rootView;
    this.iconError = iconError;
    this.tvDesc = tvDesc;
    this.tvIgnore = tvIgnore;
    this.tvTitle = tvTitle;
    this.tvTryItNow = tvTryItNow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorHandleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so that the result is the FrameLayout root, not
    // parent. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_error_handle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorHandleBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The checks run icon_error, tv_desc, tv_ignore, tv_title and then tv_try_it_now. The id
    // variable always holds the most recent attempt, so a tree missing both tv_ignore and tv_title
    // reports tv_ignore.
    missingId: {
      id = R.id.icon_error;
      View iconError = ViewBindings.findChildViewById(rootView, id);
      if (iconError == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      ThemeTextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_ignore;
      ThemeTextView tvIgnore = ViewBindings.findChildViewById(rootView, id);
      if (tvIgnore == null) {
        break missingId;
      }

      id = R.id.tv_title;
      ThemeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_try_it_now;
      ThemeTextView tvTryItNow = ViewBindings.findChildViewById(rootView, id);
      if (tvTryItNow == null) {
        break missingId;
      }

      // Casting to FrameLayout fixes the root type the layout must have.
      return new DialogErrorHandleBinding((FrameLayout) rootView, iconError, tvDesc, tvIgnore,
          tvTitle, tvTryItNow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
