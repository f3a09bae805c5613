/*
 * View binding for the gallery layout: bind looks up gallery_container, iv_back, iv_gallery_sub
 * and tv_title in that order and stores them with the RelativeLayout root. The public constructor
 * stores views as given, without those lookups. Any missing view ends binding with a
 * NullPointerException naming its id.
 */
package com.video.ritmo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.video.ritmo.R;

/**
 * Binds activity_gallery: back button, album title with its arrow, and the gallery_container that
 * holds the album and media fragments.
 */
public final class ActivityGalleryBinding implements ViewBinding {
  /**
   * Public as well as returned by getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout galleryContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivGallerySub;

  @NonNull
  public final TextView tvTitle;

  public ActivityGalleryBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout galleryContainer, @NonNull ImageView ivBack,
      @NonNull ImageView ivGallerySub, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.galleryContainer = galleryContainer;
    this.ivBack = ivBack;
    this.ivGallerySub = ivGallerySub;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root rather than the parent; the
    // parent only shapes its LayoutParams.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    // A null parent with attachToParent true throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup, id keeps that view's id: with iv_gallery_sub absent, the two earlier
    // lookups succeed and the message names iv_gallery_sub.
    missingId: {
      id = R.id.gallery_container;
      // Finds descendants of the root only, never the root itself.
      FrameLayout galleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (galleryContainer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_gallery_sub;
      ImageView ivGallerySub = ViewBindings.findChildViewById(rootView, id);
      if (ivGallerySub == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout and throws ClassCastException for any other type.
      return new ActivityGalleryBinding((RelativeLayout) rootView, galleryContainer, ivBack,
          ivGallerySub, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
