/*
 * Binds the fragment_template_pay layout, whose root is a BottomPanelLayout, to typed fields.
 * Those fields cover the buy button, the discount views, a ViewPager2 tab container, the tab strip
 * and a stop-watch view. inflate creates the tree detached, adds it to the parent only on request
 * and passes it to bind. bind checks twelve child ids in order, treats the root itself as the
 * stop-watch panel and either builds the binding or throws an exception naming the first missing
 * id. The stopWatch field and getRoot() return the same object.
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
import androidx.viewpager2.widget.ViewPager2;

import com.video.ritmo.R;
import com.video.ritmo.widgets.BottomPanelLayout;
import com.video.ritmo.widgets.StopWatchView;
import com.video.ritmo.widgets.TabItemLayout;
import com.video.ritmo.widgets.TabItemView;
import com.video.ritmo.widgets.ThemeButton;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentTemplatePayBinding implements ViewBinding {
  @NonNull
  public final BottomPanelLayout rootView;

  @NonNull
  public final ThemeButton btnBuy;

  @NonNull
  public final View discountDivLine;

  @NonNull
  public final AppCompatImageView ivDiscount;

  @NonNull
  public final ViewPager2 layoutTabContainer;

  @NonNull
  public final ConstraintLayout panelChild;

  /**
   * Holds the root view itself, not a child found by id; bind assigns the root to both this field
   * and rootView.
   */
  @NonNull
  public final BottomPanelLayout stopWatch;

  /**
   * Found under the id stop_watch, while the field named stopWatch refers to the root panel.
   */
  @NonNull
  public final StopWatchView stopWatchView;

  @NonNull
  public final TabItemLayout tabLayout;

  @NonNull
  public final TabItemView tabSubReward;

  @NonNull
  public final ThemeTextView tvDiscountCountdown;

  @NonNull
  public final ThemeTextView tvStopTips;

  public FragmentTemplatePayBinding(@NonNull BottomPanelLayout rootView,
      @NonNull ThemeButton btnBuy, @NonNull View discountDivLine, @NonNull AppCompatImageView ivDiscount,
      @NonNull ViewPager2 layoutTabContainer, @NonNull ConstraintLayout panelChild,
      @NonNull BottomPanelLayout stopWatch, @NonNull StopWatchView stopWatchView,
      @NonNull TabItemLayout tabLayout, @NonNull TabItemView tabSub,
      @NonNull TabItemView tabSubReward, @NonNull TabItemView tabTemplate,
      @NonNull ThemeTextView tvDiscountCountdown, @NonNull ThemeTextView tvStopTips) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.discountDivLine = discountDivLine;
    this.ivDiscount = ivDiscount;
    this.layoutTabContainer = layoutTabContainer;
    this.panelChild = panelChild;
    this.stopWatch = stopWatch;
    this.stopWatchView = stopWatchView;
    this.tabLayout = tabLayout;
    this.tabSubReward = tabSubReward;
    this.tvDiscountCountdown = tvDiscountCountdown;
    this.tvStopTips = tvStopTips;
  }

  @Override
  @NonNull
  public BottomPanelLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplatePayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the BottomPanelLayout root; returning the
    // parent instead would break the cast in bind.
    View root = inflater.inflate(R.layout.fragment_template_pay, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplatePayBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    int id;
    missingId: {
      // Each step stores its id before the lookup, so a break leaves id naming the failed child;
      // if btn_buy and tv_stop_tips were both absent, btn_buy is reported.
      id = R.id.btn_buy;
      ThemeButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.discount_div_line;
      View discountDivLine = ViewBindings.findChildViewById(rootView, id);
      if (discountDivLine == null) {
        break missingId;
      }

      id = R.id.iv_discount;
      AppCompatImageView ivDiscount = ViewBindings.findChildViewById(rootView, id);
      if (ivDiscount == null) {
        break missingId;
      }

      id = R.id.layout_tab_container;
      ViewPager2 layoutTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabContainer == null) {
        break missingId;
      }

      id = R.id.panel_child;
      ConstraintLayout panelChild = ViewBindings.findChildViewById(rootView, id);
      if (panelChild == null) {
        break missingId;
      }

      // The root is cast to BottomPanelLayout here, after the first five lookups, so a root of
      // another type fails with ClassCastException instead of a missing-view error. Nothing is
      // looked up by id for this variable.
      BottomPanelLayout stopWatch = (BottomPanelLayout) rootView;

      id = R.id.stop_watch;
      // The stop_watch id resolves to the StopWatchView child, while the panel above is the root
      // itself.
      StopWatchView stopWatchView = ViewBindings.findChildViewById(rootView, id);
      if (stopWatchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabItemLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // tab_sub and tab_template must be present for bind to succeed, like every other id checked
      // here.
      id = R.id.tab_sub;
      TabItemView tabSub = ViewBindings.findChildViewById(rootView, id);
      if (tabSub == null) {
        break missingId;
      }

      id = R.id.tab_sub_reward;
      TabItemView tabSubReward = ViewBindings.findChildViewById(rootView, id);
      if (tabSubReward == null) {
        break missingId;
      }

      id = R.id.tab_template;
      TabItemView tabTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tabTemplate == null) {
        break missingId;
      }

      id = R.id.tv_discount_countdown;
      ThemeTextView tvDiscountCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountCountdown == null) {
        break missingId;
      }

      id = R.id.tv_stop_tips;
      ThemeTextView tvStopTips = ViewBindings.findChildViewById(rootView, id);
      if (tvStopTips == null) {
        break missingId;
      }

      // stopWatch is passed twice, as the root and as the stopWatch field, so both refer to the
      // same BottomPanelLayout.
      return new FragmentTemplatePayBinding(stopWatch, btnBuy, discountDivLine,
          ivDiscount, layoutTabContainer, panelChild, stopWatch, stopWatchView, tabLayout, tabSub,
          tabSubReward, tabTemplate, tvDiscountCountdown, tvStopTips);
    }
    // The numeric id is mapped to its resource name so the exception shows which child of
    // fragment_template_pay is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
