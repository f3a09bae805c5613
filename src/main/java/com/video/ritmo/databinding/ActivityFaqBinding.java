/*
 * View binding for the FAQ layout: inflate hands the new root to bind, which finds faq_container
 * and then iv_back and keeps them with the root. The first missing view stops the lookups and is
 * reported by id in a NullPointerException.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;

/**
 * Binds activity_faq: a ConstraintLayout root with the back button and the container of the list and answer pages.
 */
public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout faqContainer;

  @NonNull
  public final ImageView ivBack;

  private ActivityFaqBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout faqContainer, @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.faqContainer = faqContainer;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated detached and without parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's root (attaching here would return
    // the parent); attaching, when asked, is done by addView.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id left on that view: if iv_back is missing, the message
    // names iv_back, not faq_container.
    missingId: {
      id = R.id.faq_container;
      FrameLayout faqContainer = ViewBindings.findChildViewById(rootView, id);
      if (faqContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The root must be the layout's ConstraintLayout or the cast throws.
      return new ActivityFaqBinding((ConstraintLayout) rootView, faqContainer, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
