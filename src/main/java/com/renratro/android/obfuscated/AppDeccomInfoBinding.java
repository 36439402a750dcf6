/*
 * Binds the activity_app_deccom_info layout to typed fields. The inflate overloads inflate the
 * layout and hand the root to bind. bind looks up each required child by id and builds the binding
 * only when all are found. When one is missing, bind fails with the resource name of that id. The
 * root is a ConstraintLayout and is stored twice, as rootView and as view.
 */
package com.renratro.android.obfuscated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontButton;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;

public final class AppDeccomInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CustomFontButton activityLearnMoreButton;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ImageView banner;

  @NonNull
  public final CustomFontTextView infoTextSubTitle;

  @NonNull
  public final CustomFontTextView infoTextTitle;

  @NonNull
  public final ConstraintLayout view;

  public AppDeccomInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomFontButton activityLearnMoreButton, @NonNull ConstraintLayout background,
      @NonNull ImageView banner, @NonNull CustomFontTextView infoTextSubTitle,
      @NonNull CustomFontTextView infoTextTitle, @NonNull ConstraintLayout view) {
    this.rootView = rootView;
    this.activityLearnMoreButton = activityLearnMoreButton;
    this.background = background;
    this.banner = banner;
    this.infoTextSubTitle = infoTextSubTitle;
    this.infoTextTitle = infoTextTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppDeccomInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so layout params from a parent are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppDeccomInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand, so bind gets the inflated
    // root rather than the parent; parent must be non-null when attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_app_deccom_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppDeccomInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this labeled block leaves id
    // holding the view that was not found.
    missingId: {
      id = R.id.activity_learn_more_button;
      CustomFontButton activityLearnMoreButton = (CustomFontButton) ViewBindings.findChildViewById(rootView, id);
      if (activityLearnMoreButton == null) {
        break missingId;
      }

      id = R.id.background;
      ConstraintLayout background = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.banner;
      ImageView banner = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.info_text_subTitle;
      CustomFontTextView infoTextSubTitle = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (infoTextSubTitle == null) {
        break missingId;
      }

      id = R.id.info_text_title;
      CustomFontTextView infoTextTitle = (CustomFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (infoTextTitle == null) {
        break missingId;
      }

      // The root itself is the view field, so view and rootView are the same object and the root
      // must be a ConstraintLayout or the cast fails.
      ConstraintLayout view = (ConstraintLayout) rootView;

      return new AppDeccomInfoBinding((ConstraintLayout) rootView, activityLearnMoreButton,
          background, banner, infoTextSubTitle, infoTextTitle, view);
    }
    // Only reached through a break, and then id is the last one tried, which names the missing
    // view in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
