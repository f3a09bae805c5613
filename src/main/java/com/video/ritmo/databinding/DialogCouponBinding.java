/*
 * Binds the coupon dialog layout, exposing its ConstraintLayout root and five required children: a
 * ThemeButton, a close image, a TicketView, a StopWatchView and a time-limit ThemeTextView. Only
 * the three-argument inflate exists here, so callers choose the parent and the attach flag
 * themselves. It inflates R.layout.dialog_coupon and delegates to bind, which resolves the five
 * ids in declaration order and constructs the binding only after all of them are found.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.StopWatchView;
import com.video.ritmo.widgets.ThemeButton;
import com.video.ritmo.widgets.ThemeTextView;
import com.video.ritmo.widgets.TicketView;

public final class DialogCouponBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ThemeButton btmUse;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final TicketView ivTicket;

  @NonNull
  public final StopWatchView stopWatchView;

  @NonNull
  public final ThemeTextView tvTimeLimit;

  public DialogCouponBinding(@NonNull ConstraintLayout rootView, @NonNull ThemeButton btmUse,
      @NonNull AppCompatImageView ivClose, @NonNull TicketView ivTicket,
      @NonNull StopWatchView stopWatchView, @NonNull ThemeTextView tvTimeLimit) {
    this.rootView = rootView;
    this.btmUse = btmUse;
    this.ivClose = ivClose;
    this.ivTicket = ivTicket;
    this.stopWatchView = stopWatchView;
    this.tvTimeLimit = tvTimeLimit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parentless overload is provided; pass null with false to get a detached tree.
   */
  @NonNull
  public static DialogCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false here, the inflater returns the layout root, and a given parent only
    // supplies layout params. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCouponBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Each step stores the id before its lookup, so breaking out leaves id pointing at the absent
    // view. With btm_use, iv_close and iv_ticket present but stop_watch_view missing, the
    // exception names stop_watch_view, and tv_time_limit is never checked.
    missingId: {
      id = R.id.btm_use;
      ThemeButton btmUse = ViewBindings.findChildViewById(rootView, id);
      if (btmUse == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_ticket;
      TicketView ivTicket = ViewBindings.findChildViewById(rootView, id);
      if (ivTicket == null) {
        break missingId;
      }

      id = R.id.stop_watch_view;
      StopWatchView stopWatchView = ViewBindings.findChildViewById(rootView, id);
      if (stopWatchView == null) {
        break missingId;
      }

      id = R.id.tv_time_limit;
      ThemeTextView tvTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLimit == null) {
        break missingId;
      }

      return new DialogCouponBinding((ConstraintLayout) rootView, btmUse, ivClose, ivTicket,
          stopWatchView, tvTimeLimit);
    }
    // getResourceName yields the full package:type/entry name that appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
