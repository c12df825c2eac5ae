/*
 * Declares an abstract RecyclerView adapter whose rows hold a category name and icon. Subclasses
 * must supply the item count and the create and bind methods.
 */
package com.calvatix.socialsecurity.sunshine.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.calvatix.socialsecurity.sunshine.app.R;

public abstract class QuestionCategoryAdapter extends RecyclerView.Adapter<QuestionCategoryAdapter.QuestionCategoryViewHolder> {
  class QuestionCategoryViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.category_name)
    TextView name;
    @Nullable
    @BindView(R.id.category_icon)
    ImageView icon;

    /**
     * The constructor does not bind the fields, so they stay null until something binds them.
     */
    protected QuestionCategoryViewHolder(View itemView) {
      super(itemView);
    }
  }
}
