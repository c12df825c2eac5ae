/*
 * Fills a QuestionListViewHolder's title and unread-marker views from a row's root by id, and
 * nulls them in unbind. target links the two steps. Unbind clears target first, so a repeated call
 * throws.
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

public class QuestionListAdapter$QuestionListViewHolder_ViewBinding implements Unbinder {
  private QuestionListAdapter.QuestionListViewHolder target;

  @UiThread
  public QuestionListAdapter$QuestionListViewHolder_ViewBinding(QuestionListAdapter.QuestionListViewHolder target,
      View source) {
    this.target = target;

    // A missing id gives a null field instead of an error. Only a view of the wrong type throws,
    // and its message includes the quoted field name.
    target.questionsTitle = Utils.findOptionalViewAsType(source, R.id.questions_title, "field 'questionsTitle'", TextView.class);
    target.isRead = Utils.findOptionalViewAsType(source, R.id.is_read, "field 'isRead'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionListAdapter.QuestionListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionsTitle = null;
    target.isRead = null;
  }
}
