/*
 * View binding for the contact settings layout: bind finds btn_email and then iv_back and stores
 * them with the ConstraintLayout root. The constructor is private, so bind, reached directly or
 * through inflate, is the only way to get an instance.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video.ritmo.R;

/**
 * Binds activity_setting_contact: a ConstraintLayout root with the back button and the e-mail button.
 */
public final class ActivitySettingContactBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnEmail;

  @NonNull
  public final ImageView ivBack;

  private ActivitySettingContactBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnEmail, @NonNull ImageView ivBack) {
    this.rootView = rootView;
    this.btnEmail = btnEmail;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent LayoutParams and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so inflate returns the root itself; a null parent with attachToParent
    // true fails at addView.
    View root = inflater.inflate(R.layout.activity_setting_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingContactBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the failed lookup: with btn_email absent, iv_back is never searched and
    // btn_email is named.
    missingId: {
      id = R.id.btn_email;
      TextView btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // A root of any type other than ConstraintLayout throws ClassCastException.
      return new ActivitySettingContactBinding((ConstraintLayout) rootView, btnEmail, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
