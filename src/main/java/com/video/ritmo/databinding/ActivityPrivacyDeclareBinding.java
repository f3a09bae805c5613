/*
 * View binding for the privacy consent layout: bind finds tv_agree, tv_desc and tv_disagree in
 * turn and pairs them with the FrameLayout root. Both inflate overloads end in bind, so every
 * binding either has all three views or is never built.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.video.ritmo.R;

/**
 * Binds the activity_privacy_declare layout: the consent text and the agree and disagree buttons.
 */
public final class ActivityPrivacyDeclareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvAgree;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvDisagree;

  private ActivityPrivacyDeclareBinding(@NonNull FrameLayout rootView, @NonNull TextView tvAgree,
      @NonNull TextView tvDesc, @NonNull TextView tvDisagree) {
    this.rootView = rootView;
    this.tvAgree = tvAgree;
    this.tvDesc = tvDesc;
    this.tvDisagree = tvDisagree;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyDeclareBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the overload with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyDeclareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view the layout root; attaching happens by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_declare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyDeclareBinding bind(@NonNull View rootView) {
    int id;
    // id always names the lookup in progress, so a break leaves the failing view's id for the
    // message.
    missingId: {
      id = R.id.tv_agree;
      TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }
      id = R.id.tv_desc;
      // findChildViewById checks only the views below the root.
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }
      id = R.id.tv_disagree;
      TextView tvDisagree = ViewBindings.findChildViewById(rootView, id);
      if (tvDisagree == null) {
        break missingId;
      }
      // Any root other than a FrameLayout throws ClassCastException here.
      return new ActivityPrivacyDeclareBinding((FrameLayout) rootView, tvAgree, tvDesc, tvDisagree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException rather than a null return, so a layout missing a view fails at
    // binding time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
