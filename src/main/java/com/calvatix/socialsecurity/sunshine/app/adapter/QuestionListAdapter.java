/*
 * Declares an abstract RecyclerView adapter for rows with a question title and an unread marker.
 * Subclasses provide the item count, creation and binding.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.calvatix.socialsecurity.sunshine.app.R;

public abstract class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionListViewHolder> {

  class QuestionListViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.questions_title)
    TextView questionsTitle;
    @Nullable
    @BindView(R.id.is_read)
    ImageView isRead;

    /**
     * Does not bind the fields itself, so they remain null unless bound elsewhere.
     */
    protected QuestionListViewHolder(View itemView) {
      super(itemView);
    }
  }
}
