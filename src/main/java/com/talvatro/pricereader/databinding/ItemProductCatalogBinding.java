/*
 * Holds typed references to one product row of the catalog list: a ConstraintLayout with a
 * thumbnail, description and code-price texts, and a view button. Called with attachToParent
 * false, the three-argument inflate gives the row its parent's layout parameters but leaves
 * attaching to the caller. That suits list containers that attach rows themselves. bind checks the
 * four children in order and throws a NullPointerException naming the first missing id.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatro.pricereader.R;

public final class ItemProductCatalogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonView;

  @NonNull
  public final ImageView imageThumb;

  @NonNull
  public final TextView textCodePrice;

  @NonNull
  public final TextView textDescription;

  private ItemProductCatalogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonView, @NonNull ImageView imageThumb,
      @NonNull TextView textCodePrice, @NonNull TextView textDescription) {
    this.rootView = rootView;
    this.buttonView = buttonView;
    this.imageThumb = imageThumb;
    this.textCodePrice = textCodePrice;
    this.textDescription = textDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated against the parent without attaching, so it gets the parent's layout
    // parameters. The addView below runs only when attachToParent is true, and it needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_product_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductCatalogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A missing child breaks out past the constructor, with id left naming that child for the
    // error below.
    missingId: {
      id = R.id.buttonView;
      Button buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      id = R.id.imageThumb;
      ImageView imageThumb = ViewBindings.findChildViewById(rootView, id);
      if (imageThumb == null) {
        break missingId;
      }

      id = R.id.textCodePrice;
      TextView textCodePrice = ViewBindings.findChildViewById(rootView, id);
      if (textCodePrice == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      // This is reached only when all four children were found, and the cast requires the row root
      // to be a ConstraintLayout.
      return new ItemProductCatalogBinding((ConstraintLayout) rootView, buttonView, imageThumb,
          textCodePrice, textDescription);
    }
    // The numeric id becomes its resource name, so the exception reports which one of the four row
    // views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
