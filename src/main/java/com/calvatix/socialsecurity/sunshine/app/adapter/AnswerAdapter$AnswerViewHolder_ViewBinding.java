/*
 * Fills the four view fields of an AnswerViewHolder from a row's root view, and later empties
 * them. The constructor keeps the holder in target so that unbind can null the same fields, and
 * unbind works only once.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvatix.socialsecurity.sunshine.app.R;
import com.vatsal.imagezoomer.ImageZoomButton;

public class AnswerAdapter$AnswerViewHolder_ViewBinding implements Unbinder {
  private AnswerAdapter.AnswerViewHolder target;

  @UiThread
  public AnswerAdapter$AnswerViewHolder_ViewBinding(AnswerAdapter.AnswerViewHolder target,
      View source) {
    this.target = target;

    // Each lookup yields null if the id is missing under source, which is why the holder's fields
    // are nullable. The quoted name only labels the error raised for a view of the wrong type.
    target.answerUserName = Utils.findOptionalViewAsType(source, R.id.answer_user_name, "field 'answerUserName'", TextView.class);
    target.answerExtraPhoto = Utils.findOptionalViewAsType(source, R.id.answer_extra_photo, "field 'answerExtraPhoto'", ImageZoomButton.class);
    target.answerContent = Utils.findOptionalViewAsType(source, R.id.answer_content, "field 'answerContent'", TextView.class);
    target.answerTime = Utils.findOptionalViewAsType(source, R.id.answer_time, "field 'answerTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerAdapter.AnswerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the guard above trip on any repeat call.
    this.target = null;

    target.answerUserName = null;
    target.answerExtraPhoto = null;
    target.answerContent = null;
    target.answerTime = null;
  }
}
