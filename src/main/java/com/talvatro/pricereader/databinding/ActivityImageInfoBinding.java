/*
 * Holds typed references to the image information screen, whose root is a ScrollView, and to its
 * recache button, cache-disable switch and two text views. bind resolves the four children by id
 * in declaration order. The first one missing aborts with a NullPointerException carrying its
 * resource name, and on success the holder keeps the same view instances for the caller.
 */
package com.talvatro.pricereader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talvatro.pricereader.R;

public final class ActivityImageInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonTryRecache;

  /**
   * This field is the platform Switch type, and the typed lookup in bind casts to it when
   * assigning. A view of another class under this id fails with a ClassCastException.
   */
  @NonNull
  public final Switch switchDisableCache;

  @NonNull
  public final TextView textImageCached;

  @NonNull
  public final TextView textImageUrl;

  private ActivityImageInfoBinding(@NonNull ScrollView rootView, @NonNull Button buttonTryRecache,
      @NonNull Switch switchDisableCache, @NonNull TextView textImageCached,
      @NonNull TextView textImageUrl) {
    this.rootView = rootView;
    this.buttonTryRecache = buttonTryRecache;
    this.switchDisableCache = switchDisableCache;
    this.textImageCached = textImageCached;
    this.textImageUrl = textImageUrl;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImageInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout parameters. Attaching is done separately and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_image_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImageInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A missing child breaks out here, skipping the constructor, and id then names the view that
    // failed.
    missingId: {
      id = R.id.buttonTryRecache;
      Button buttonTryRecache = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryRecache == null) {
        break missingId;
      }

      id = R.id.switchDisableCache;
      Switch switchDisableCache = ViewBindings.findChildViewById(rootView, id);
      if (switchDisableCache == null) {
        break missingId;
      }

      id = R.id.textImageCached;
      TextView textImageCached = ViewBindings.findChildViewById(rootView, id);
      if (textImageCached == null) {
        break missingId;
      }

      id = R.id.textImageUrl;
      TextView textImageUrl = ViewBindings.findChildViewById(rootView, id);
      if (textImageUrl == null) {
        break missingId;
      }

      // Unlike the ConstraintLayout-rooted screens, this cast requires the root to be a
      // ScrollView.
      return new ActivityImageInfoBinding((ScrollView) rootView, buttonTryRecache,
          switchDisableCache, textImageCached, textImageUrl);
    }
    // The numeric id is turned into its resource name, so the exception message says which of the
    // four views is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
