/*
 * Fills a QuestionCategoryViewHolder's icon and name from a row's root view by id, and clears them
 * again in unbind. The holder is kept in target between the two calls, and a second unbind throws
 * because target is already null.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvatix.socialsecurity.sunshine.app.R;

public class QuestionCategoryAdapter$QuestionCategoryViewHolder_ViewBinding implements Unbinder {
  private QuestionCategoryAdapter.QuestionCategoryViewHolder target;

  @UiThread
  public QuestionCategoryAdapter$QuestionCategoryViewHolder_ViewBinding(QuestionCategoryAdapter.QuestionCategoryViewHolder target,
      View source) {
    this.target = target;

    // A missing id leaves the field null rather than failing, which matches the @Nullable fields
    // in the holder.
    target.icon = Utils.findOptionalViewAsType(source, R.id.category_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.category_name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionCategoryAdapter.QuestionCategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
  }
}
