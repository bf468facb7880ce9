/*
 * Holds typed references to the main product lookup screen: toolbar, query field and search
 * button, progress bar, product image, the code, name and price texts, and an image info button.
 * bind resolves the nine required children by id and throws a NullPointerException naming the
 * first one missing. The center guideline is looked up without any check and may be null. The root
 * appears twice, through getRoot() and through the main field, and both point to the same
 * ConstraintLayout.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.talvatro.pricereader.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonImageInfo;

  @NonNull
  public final Button buttonSearch;

  @NonNull
  public final EditText editTextQuery;

  /**
   * This field is nullable because bind stores whatever the lookup returns, including null.
   * Callers must check it before use.
   */
  @Nullable
  public final Guideline guidelineCenter;

  @NonNull
  public final ImageView imageProduct;

  /**
   * This is the same object as rootView: bind sets it from the cast root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressSearch;

  @NonNull
  public final TextView textProductCode;

  @NonNull
  public final TextView textProductName;

  @NonNull
  public final TextView textProductPrice;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonImageInfo, @NonNull Button buttonSearch,
      @NonNull EditText editTextQuery, @Nullable Guideline guidelineCenter,
      @NonNull ImageView imageProduct, @NonNull ConstraintLayout main,
      @NonNull ProgressBar progressSearch, @NonNull TextView textProductCode,
      @NonNull TextView textProductName, @NonNull TextView textProductPrice,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.buttonImageInfo = buttonImageInfo;
    this.buttonSearch = buttonSearch;
    this.editTextQuery = editTextQuery;
    this.guidelineCenter = guidelineCenter;
    this.imageProduct = imageProduct;
    this.main = main;
    this.progressSearch = progressSearch;
    this.textProductCode = textProductCode;
    this.textProductName = textProductName;
    this.textProductPrice = textProductPrice;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout parameters from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the parent only shapes layout parameters. The
    // addView below attaches it on request and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each required lookup sets id before searching, and a failed one breaks out past the
    // constructor to the error path below.
    missingId: {
      id = R.id.buttonImageInfo;
      ImageButton buttonImageInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageInfo == null) {
        break missingId;
      }

      id = R.id.buttonSearch;
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.editTextQuery;
      EditText editTextQuery = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuery == null) {
        break missingId;
      }

      // The guideline is optional in some layout variants.
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, R.id.guidelineCenter);

      // The guideline lookup above does not set id, which is harmless because it never breaks.
      // From here id again tracks each required view.
      id = R.id.imageProduct;
      ImageView imageProduct = ViewBindings.findChildViewById(rootView, id);
      if (imageProduct == null) {
        break missingId;
      }

      // The root is used directly as the main view. A root of another type fails here with a
      // ClassCastException, after four lookups and before the remaining five run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressSearch;
      ProgressBar progressSearch = ViewBindings.findChildViewById(rootView, id);
      if (progressSearch == null) {
        break missingId;
      }

      id = R.id.textProductCode;
      TextView textProductCode = ViewBindings.findChildViewById(rootView, id);
      if (textProductCode == null) {
        break missingId;
      }

      id = R.id.textProductName;
      TextView textProductName = ViewBindings.findChildViewById(rootView, id);
      if (textProductName == null) {
        break missingId;
      }

      id = R.id.textProductPrice;
      TextView textProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (textProductPrice == null) {
        break missingId;
      }

      // The toolbar is the last required lookup, so passing this check means all nine required
      // children were found.
      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, buttonImageInfo, buttonSearch,
          editTextQuery, guidelineCenter, imageProduct, main, progressSearch, textProductCode,
          textProductName, textProductPrice, topAppBar);
    }
    // getResourceName turns the id into its resource name. For example, if only progressSearch is
    // missing, id holds R.id.progressSearch at the break and the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
