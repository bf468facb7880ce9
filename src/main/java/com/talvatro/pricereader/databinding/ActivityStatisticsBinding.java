/*
 * Holds typed references to the statistics screen: a ScrollView root with a refresh button and
 * seven text views, each kept in a final field. Both inflate overloads end in bind, which looks
 * the eight children up by id in a fixed order. bind stops at the first missing child and throws a
 * NullPointerException naming it. Nothing here sets the texts or attaches listeners; the holder
 * only exposes the views.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatro.pricereader.R;

public final class ActivityStatisticsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonRefreshStats;

  @NonNull
  public final TextView textAvailableSpace;

  @NonNull
  public final TextView textCatalogTotal;

  @NonNull
  public final TextView textDbSize;

  @NonNull
  public final TextView textImageCacheCount;

  @NonNull
  public final TextView textImageCacheSize;

  @NonNull
  public final TextView textLastId;

  @NonNull
  public final TextView textSyncStatus;

  private ActivityStatisticsBinding(@NonNull ScrollView rootView,
      @NonNull Button buttonRefreshStats, @NonNull TextView textAvailableSpace,
      @NonNull TextView textCatalogTotal, @NonNull TextView textDbSize,
      @NonNull TextView textImageCacheCount, @NonNull TextView textImageCacheSize,
      @NonNull TextView textLastId, @NonNull TextView textSyncStatus) {
    this.rootView = rootView;
    this.buttonRefreshStats = buttonRefreshStats;
    this.textAvailableSpace = textAvailableSpace;
    this.textCatalogTotal = textCatalogTotal;
    this.textDbSize = textDbSize;
    this.textImageCacheCount = textImageCacheCount;
    this.textImageCacheSize = textImageCacheSize;
    this.textLastId = textLastId;
    this.textSyncStatus = textSyncStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a parent and stays detached until
    // the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is never allowed to attach the view. The addView below does that only on request,
    // so a null parent is acceptable only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatisticsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor, and leaves id set to the
    // view that was not found.
    missingId: {
      id = R.id.buttonRefreshStats;
      Button buttonRefreshStats = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefreshStats == null) {
        break missingId;
      }

      id = R.id.textAvailableSpace;
      TextView textAvailableSpace = ViewBindings.findChildViewById(rootView, id);
      if (textAvailableSpace == null) {
        break missingId;
      }

      id = R.id.textCatalogTotal;
      TextView textCatalogTotal = ViewBindings.findChildViewById(rootView, id);
      if (textCatalogTotal == null) {
        break missingId;
      }

      id = R.id.textDbSize;
      TextView textDbSize = ViewBindings.findChildViewById(rootView, id);
      if (textDbSize == null) {
        break missingId;
      }

      id = R.id.textImageCacheCount;
      TextView textImageCacheCount = ViewBindings.findChildViewById(rootView, id);
      if (textImageCacheCount == null) {
        break missingId;
      }

      id = R.id.textImageCacheSize;
      TextView textImageCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (textImageCacheSize == null) {
        break missingId;
      }

      id = R.id.textLastId;
      TextView textLastId = ViewBindings.findChildViewById(rootView, id);
      if (textLastId == null) {
        break missingId;
      }

      id = R.id.textSyncStatus;
      TextView textSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (textSyncStatus == null) {
        break missingId;
      }

      // This runs only after all eight lookups succeed, and the cast requires the root to be a
      // ScrollView.
      return new ActivityStatisticsBinding((ScrollView) rootView, buttonRefreshStats,
          textAvailableSpace, textCatalogTotal, textDbSize, textImageCacheCount, textImageCacheSize,
          textLastId, textSyncStatus);
    }
    // Suppose textLastId alone is absent: the first six lookups pass, the seventh breaks with id
    // equal to R.id.textLastId, and the message ends with that view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
