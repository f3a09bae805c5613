/*
 * Wraps the long pay style 1 layout, whose root is a ScrollView, in a holder of final view
 * references. bind is the only factory here. It takes an already inflated tree and looks up
 * twenty-one descendants by id in a fixed order. It then either returns a new holder or throws a
 * NullPointerException naming the first id it could not find. The holder keeps the root and
 * fourteen of those views in fields; the other seven are passed to the constructor and dropped,
 * but each must still be present for bind to succeed.
 */
package com.video.ritmo.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.StopWatchView;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentPayStyle1LongBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final FrameLayout flTimerLayer;

  /**
   * Declared as plain View, so whatever widget class the layout uses for ic_pay_cancel passes the
   * lookup without a cast failure.
   */
  @NonNull
  public final View icPayCancel;

  @NonNull
  public final ImageView ivVipTag;

  @NonNull
  public final StopWatchView stopWatch;

  @NonNull
  public final ThemeTextView tvForever;

  @NonNull
  public final ThemeTextView tvForeverPrice;

  @NonNull
  public final ThemeTextView tvMonthly;

  @NonNull
  public final ThemeTextView tvMonthlyHint;

  @NonNull
  public final ThemeTextView tvMonthlyPrice;

  @NonNull
  public final ThemeTextView tvPayButton;

  @NonNull
  public final ThemeTextView tvPriceDetail;

  @NonNull
  public final ThemeTextView tvVipState;

  @NonNull
  public final ThemeTextView tvYearly;

  @NonNull
  public final ThemeTextView tvYearlyPrice;

  /**
   * Seven parameters have no field and are not stored: ivTopBanner, limitTitle, the four tvRights
   * views and tvVipRights. Only the other fifteen are assigned below.
   */
  public FragmentPayStyle1LongBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout flTimerLayer, @NonNull View icPayCancel, @NonNull ImageView ivTopBanner,
      @NonNull ImageView ivVipTag, @NonNull ThemeTextView limitTitle, @NonNull StopWatchView stopWatch,
      @NonNull ThemeTextView tvForever, @NonNull ThemeTextView tvForeverPrice,
      @NonNull ThemeTextView tvMonthly, @NonNull ThemeTextView tvMonthlyHint,
      @NonNull ThemeTextView tvMonthlyPrice, @NonNull ThemeTextView tvPayButton,
      @NonNull ThemeTextView tvPriceDetail, @NonNull ThemeTextView tvRightsOutput,
      @NonNull ThemeTextView tvRightsPremium, @NonNull ThemeTextView tvRightsTemplate,
      @NonNull ThemeTextView tvRightsUpdate, @NonNull ThemeTextView tvVipRights,
      @NonNull ThemeTextView tvVipState, @NonNull ThemeTextView tvYearly,
      @NonNull ThemeTextView tvYearlyPrice) {
    this.rootView = rootView;
    this.flTimerLayer = flTimerLayer;
    this.icPayCancel = icPayCancel;
    this.ivVipTag = ivVipTag;
    this.stopWatch = stopWatch;
    this.tvForever = tvForever;
    this.tvForeverPrice = tvForeverPrice;
    this.tvMonthly = tvMonthly;
    this.tvMonthlyHint = tvMonthlyHint;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvPayButton = tvPayButton;
    this.tvPriceDetail = tvPriceDetail;
    this.tvVipState = tvVipState;
    this.tvYearly = tvYearly;
    this.tvYearlyPrice = tvYearlyPrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Searches with ViewBindings.findChildViewById, which walks rootView's children and never
   * matches rootView itself. A root that is not a ViewGroup therefore fails at the first lookup,
   * and the message names fl_timer_layer.
   */
  @NonNull
  public static FragmentPayStyle1LongBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The labeled block gives every lookup one shared exit. A return inside skips the throw, while
    // break jumps past the return to the error path with id still set to the failing lookup.
    missingId: {
      // Lookups run in this order and stop at the first miss, so if both tv_monthly and tv_yearly
      // are absent the exception names tv_monthly only.
      id = R.id.fl_timer_layer;
      // The generic result is cast to the declared type on assignment. A view with this id but of
      // another class throws ClassCastException here instead of the missing-view error.
      FrameLayout flTimerLayer = ViewBindings.findChildViewById(rootView, id);
      if (flTimerLayer == null) {
        break missingId;
      }

      id = R.id.ic_pay_cancel;
      View icPayCancel = ViewBindings.findChildViewById(rootView, id);
      if (icPayCancel == null) {
        break missingId;
      }

      // iv_top_banner is required here even though the holder keeps no field for it, so removing
      // it from the layout makes bind throw.
      id = R.id.iv_top_banner;
      ImageView ivTopBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivTopBanner == null) {
        break missingId;
      }

      id = R.id.iv_vip_tag;
      ImageView ivVipTag = ViewBindings.findChildViewById(rootView, id);
      if (ivVipTag == null) {
        break missingId;
      }

      id = R.id.limit_title;
      ThemeTextView limitTitle = ViewBindings.findChildViewById(rootView, id);
      if (limitTitle == null) {
        break missingId;
      }

      id = R.id.stop_watch;
      StopWatchView stopWatch = ViewBindings.findChildViewById(rootView, id);
      if (stopWatch == null) {
        break missingId;
      }

      id = R.id.tv_forever;
      ThemeTextView tvForever = ViewBindings.findChildViewById(rootView, id);
      if (tvForever == null) {
        break missingId;
      }

      id = R.id.tv_forever_price;
      ThemeTextView tvForeverPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvForeverPrice == null) {
        break missingId;
      }

      id = R.id.tv_monthly;
      ThemeTextView tvMonthly = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthly == null) {
        break missingId;
      }

      id = R.id.tv_monthly_hint;
      ThemeTextView tvMonthlyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyHint == null) {
        break missingId;
      }

      id = R.id.tv_monthly_price;
      ThemeTextView tvMonthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyPrice == null) {
        break missingId;
      }

      id = R.id.tv_pay_button;
      ThemeTextView tvPayButton = ViewBindings.findChildViewById(rootView, id);
      if (tvPayButton == null) {
        break missingId;
      }

      id = R.id.tv_price_detail;
      ThemeTextView tvPriceDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceDetail == null) {
        break missingId;
      }

      id = R.id.tv_rights_output;
      ThemeTextView tvRightsOutput = ViewBindings.findChildViewById(rootView, id);
      if (tvRightsOutput == null) {
        break missingId;
      }

      id = R.id.tv_rights_premium;
      ThemeTextView tvRightsPremium = ViewBindings.findChildViewById(rootView, id);
      if (tvRightsPremium == null) {
        break missingId;
      }

      id = R.id.tv_rights_template;
      ThemeTextView tvRightsTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvRightsTemplate == null) {
        break missingId;
      }

      id = R.id.tv_rights_update;
      ThemeTextView tvRightsUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvRightsUpdate == null) {
        break missingId;
      }

      id = R.id.tv_vip_rights;
      ThemeTextView tvVipRights = ViewBindings.findChildViewById(rootView, id);
      if (tvVipRights == null) {
        break missingId;
      }

      id = R.id.tv_vip_state;
      ThemeTextView tvVipState = ViewBindings.findChildViewById(rootView, id);
      if (tvVipState == null) {
        break missingId;
      }

      id = R.id.tv_yearly;
      ThemeTextView tvYearly = ViewBindings.findChildViewById(rootView, id);
      if (tvYearly == null) {
        break missingId;
      }

      id = R.id.tv_yearly_price;
      ThemeTextView tvYearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvYearlyPrice == null) {
        break missingId;
      }

      // The cast assumes the inflated layout's root is a ScrollView; any other root class throws
      // ClassCastException even after every child was found.
      return new FragmentPayStyle1LongBinding((ScrollView) rootView, flTimerLayer, icPayCancel,
          ivTopBanner, ivVipTag, limitTitle, stopWatch, tvForever, tvForeverPrice, tvMonthly,
          tvMonthlyHint, tvMonthlyPrice, tvPayButton, tvPriceDetail, tvRightsOutput, tvRightsPremium,
          tvRightsTemplate, tvRightsUpdate, tvVipRights, tvVipState, tvYearly, tvYearlyPrice);
    }
    // getResourceName turns the numeric id back into its package:id/name string, so a failure at
    // the last lookup reports tv_yearly_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
