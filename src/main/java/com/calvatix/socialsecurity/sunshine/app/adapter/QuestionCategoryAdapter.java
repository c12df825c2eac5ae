package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.calvatix.scorpion.social_android.R;

/**
 * Abstract: subclasses supply the adapter methods. The holder only declares the name and icon
 * fields that its binding class fills.
 */
public abstract class QuestionCategoryAdapter extends RecyclerView.Adapter<QuestionCategoryAdapter.QuestionCategoryViewHolder> {
  class QuestionCategoryViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.question_message_icon)
    TextView name;
    @Nullable
    @BindView(R.id.my_questions_container)
    ImageView icon;

    protected QuestionCategoryViewHolder() {
      super(null);
    }
  }
}
