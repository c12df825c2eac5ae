/*
 * Fills the title, code, time and unread-marker views of a QuestionHistoryViewHolder from a row's
 * root, and clears them in unbind. The holder stays in target from construction until unbind.
 * Unbind may run only once; a second call throws.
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

public class QuestionHistoryAdapter$QuestionHistoryViewHolder_ViewBinding implements Unbinder {
  private QuestionHistoryAdapter.QuestionHistoryViewHolder target;

  @UiThread
  public QuestionHistoryAdapter$QuestionHistoryViewHolder_ViewBinding(QuestionHistoryAdapter.QuestionHistoryViewHolder target,
      View source) {
    this.target = target;

    // Any id not found under source leaves its field null. A view of the wrong type throws an
    // error that names the quoted field.
    target.questionsTitle = Utils.findOptionalViewAsType(source, R.id.questions_title, "field 'questionsTitle'", TextView.class);
    target.questionsCode = Utils.findOptionalViewAsType(source, R.id.questions_code, "field 'questionsCode'", TextView.class);
    target.questionsTime = Utils.findOptionalViewAsType(source, R.id.questions_time, "field 'questionsTime'", TextView.class);
    target.isRead = Utils.findOptionalViewAsType(source, R.id.is_read, "field 'isRead'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionHistoryAdapter.QuestionHistoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes the guard above trip on any repeat call.
    this.target = null;

    target.questionsTitle = null;
    target.questionsCode = null;
    target.questionsTime = null;
    target.isRead = null;
  }
}
