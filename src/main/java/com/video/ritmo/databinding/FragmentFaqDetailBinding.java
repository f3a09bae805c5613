/*
 * Binds the FAQ detail fragment layout: a ConstraintLayout root, a ThemeButton and three
 * ThemeTextViews for answer, question and tips. The single inflate overload creates
 * R.layout.fragment_faq_detail under an optional parent and routes the result through bind. bind
 * returns a filled binding only when all four children exist.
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
import com.video.ritmo.widgets.ThemeButton;
import com.video.ritmo.widgets.ThemeTextView;

public final class FragmentFaqDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ThemeButton btnSolved;

  @NonNull
  public final ThemeTextView tvAnswer;

  @NonNull
  public final ThemeTextView tvQuestion;

  @NonNull
  public final ThemeTextView tvTips;

  public FragmentFaqDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ThemeButton btnSolved, @NonNull ThemeTextView tvAnswer,
      @NonNull ThemeTextView tvQuestion, @NonNull ThemeTextView tvTips) {
    this.rootView = rootView;
    this.btnSolved = btnSolved;
    this.tvAnswer = tvAnswer;
    this.tvQuestion = tvQuestion;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a parent and attachToParent false, the parent only lends layout params. With true, the
   * root is added to parent, which must then be non-null.
   */
  @NonNull
  public static FragmentFaqDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed at false so that the inflater returns the layout root for bind.
    View root = inflater.inflate(R.layout.fragment_faq_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaqDetailBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // The checks run btn_solved, tv_answer, tv_question and then tv_tips, storing each id first.
    // If btn_solved is absent, the message names btn_solved, and none of the text views are looked
    // up.
    missingId: {
      id = R.id.btn_solved;
      ThemeButton btnSolved = ViewBindings.findChildViewById(rootView, id);
      if (btnSolved == null) {
        break missingId;
      }

      id = R.id.tv_answer;
      ThemeTextView tvAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvAnswer == null) {
        break missingId;
      }

      id = R.id.tv_question;
      ThemeTextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      ThemeTextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new FragmentFaqDetailBinding((ConstraintLayout) rootView, btnSolved, tvAnswer,
          tvQuestion, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
