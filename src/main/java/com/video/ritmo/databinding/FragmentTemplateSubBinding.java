/*
 * Binds the fragment_template_sub layout, whose root is a SingleSelectedLayout, to typed fields
 * for three SubscribeInfoView children: forever, month and year. inflate creates the tree
 * unattached, adds it to the parent on request and passes it to bind. bind casts the root first,
 * then looks up the three children in order. It either builds the binding or throws an exception
 * naming the first missing id.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;
import com.video.ritmo.widgets.SingleSelectedLayout;
import com.video.ritmo.widgets.SubscribeInfoView;

public final class FragmentTemplateSubBinding implements ViewBinding {
  @NonNull
  public final SingleSelectedLayout rootView;

  /**
   * Refers to the root view itself, the same object as rootView.
   */
  @NonNull
  public final SingleSelectedLayout singleSelectedLayout;

  @NonNull
  public final SubscribeInfoView subForever;

  @NonNull
  public final SubscribeInfoView subMonth;

  @NonNull
  public final SubscribeInfoView subYear;

  public FragmentTemplateSubBinding(@NonNull SingleSelectedLayout rootView,
      @NonNull SingleSelectedLayout singleSelectedLayout,
      @NonNull SubscribeInfoView subForever, @NonNull SubscribeInfoView subMonth,
      @NonNull SubscribeInfoView subYear) {
    this.rootView = rootView;
    this.singleSelectedLayout = singleSelectedLayout;
    this.subForever = subForever;
    this.subMonth = subMonth;
    this.subYear = subYear;
  }

  @Override
  @NonNull
  public SingleSelectedLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false ensures the returned view is the SingleSelectedLayout root, which bind
    // casts.
    View root = inflater.inflate(R.layout.fragment_template_sub, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateSubBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child that is missing.
    SingleSelectedLayout singleSelectedLayout = (SingleSelectedLayout) rootView;
    // The root cast above runs before any lookup, so a root of the wrong type fails with
    // ClassCastException before any child id is checked.
    int id;
    missingId: {
      // id is assigned before each lookup so that a break leaves it on the child that was not
      // found; with sub_forever absent, the month and year lookups are skipped.
      id = R.id.sub_forever;
      SubscribeInfoView subForever = ViewBindings.findChildViewById(rootView, id);
      if (subForever == null) {
        break missingId;
      }

      id = R.id.sub_month;
      SubscribeInfoView subMonth = ViewBindings.findChildViewById(rootView, id);
      if (subMonth == null) {
        break missingId;
      }

      id = R.id.sub_year;
      SubscribeInfoView subYear = ViewBindings.findChildViewById(rootView, id);
      if (subYear == null) {
        break missingId;
      }

      // The cast root is passed twice, so rootView and singleSelectedLayout hold the same layout.
      return new FragmentTemplateSubBinding(singleSelectedLayout, singleSelectedLayout, subForever,
          subMonth, subYear);
    }
    // Converts the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
