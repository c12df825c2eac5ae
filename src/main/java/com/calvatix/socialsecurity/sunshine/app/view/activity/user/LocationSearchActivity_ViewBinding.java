/*
 * Binds the location search activity's search view and result list to views found in a source
 * layout, and sets those fields back to null on unbind. Both lookups are optional, so a view
 * missing from the layout leaves its field null instead of failing.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.calvatix.socialsecurity.sunshine.app.R;

public class LocationSearchActivity_ViewBinding implements Unbinder {
  private LocationSearchActivity target;

  @UiThread
  public LocationSearchActivity_ViewBinding(LocationSearchActivity target, View source) {
    this.target = target;

    target.mSearchView = Utils.findOptionalViewAsType(source, R.id.action_search_location, "field 'mSearchView'", FloatingSearchView.class);
    target.searchResult = Utils.findOptionalViewAsType(source, R.id.location_search_result, "field 'searchResult'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationSearchActivity target = this.target;
    // A second unbind call throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.searchResult = null;
  }
}
