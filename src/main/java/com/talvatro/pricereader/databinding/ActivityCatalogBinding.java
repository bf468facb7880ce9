/*
 * Holds typed references to the catalog screen's sort, search, result list, results label and
 * image cache progress views, all inside a ConstraintLayout root. Both inflate overloads end in
 * bind, which resolves each child by id in a fixed order. bind builds the holder only when all six
 * views are found, and otherwise throws for the first one missing. Callers reach the views through
 * the final fields, so they don't repeat the lookups.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatro.pricereader.R;

public final class ActivityCatalogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonSort;

  @NonNull
  public final EditText editSearch;

  /**
   * Container row for the image cache progress text; bind requires both, so neither is ever null
   * once a holder exists.
   */
  @NonNull
  public final LinearLayout layoutImageCacheProgress;

  @NonNull
  public final RecyclerView recyclerCatalog;

  @NonNull
  public final TextView textImageCacheProgress;

  @NonNull
  public final TextView textResults;

  private ActivityCatalogBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonSort,
      @NonNull EditText editSearch, @NonNull LinearLayout layoutImageCacheProgress,
      @NonNull RecyclerView recyclerCatalog, @NonNull TextView textImageCacheProgress,
      @NonNull TextView textResults) {
    this.rootView = rootView;
    this.buttonSort = buttonSort;
    this.editSearch = editSearch;
    this.layoutImageCacheProgress = layoutImageCacheProgress;
    this.recyclerCatalog = recyclerCatalog;
    this.textImageCacheProgress = textImageCacheProgress;
    this.textResults = textResults;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCatalogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCatalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent but not attached, and the addView below attaches
    // it only on request. A true attachToParent with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCatalogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block, which skips the constructor and drops to the error
    // path below with id still set to the view that was not found.
    missingId: {
      id = R.id.buttonSort;
      Button buttonSort = ViewBindings.findChildViewById(rootView, id);
      if (buttonSort == null) {
        break missingId;
      }

      id = R.id.editSearch;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.layoutImageCacheProgress;
      LinearLayout layoutImageCacheProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutImageCacheProgress == null) {
        break missingId;
      }

      id = R.id.recyclerCatalog;
      RecyclerView recyclerCatalog = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCatalog == null) {
        break missingId;
      }

      id = R.id.textImageCacheProgress;
      TextView textImageCacheProgress = ViewBindings.findChildViewById(rootView, id);
      if (textImageCacheProgress == null) {
        break missingId;
      }

      id = R.id.textResults;
      TextView textResults = ViewBindings.findChildViewById(rootView, id);
      if (textResults == null) {
        break missingId;
      }

      // This is reached only after all six lookups succeed, and the cast needs the root to be a
      // ConstraintLayout.
      return new ActivityCatalogBinding((ConstraintLayout) rootView, buttonSort, editSearch,
          layoutImageCacheProgress, recyclerCatalog, textImageCacheProgress, textResults);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    // Lookups stop at the first missing view, so if both editSearch and textResults are absent,
    // only editSearch is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
