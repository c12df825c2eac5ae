/*
 * Base adapter for four-column detail rows. It inflates each row, alternates the row backgrounds,
 * and leaves filling the four text views to a subclass through fillDetail. It does not define
 * getItemCount, so subclasses supply both the count and the data. bindItem sets the stripe color
 * before calling fillDetail, so a subclass can still change the background.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;

public abstract class QueryDetailRecyclerAdapter extends RecyclerView.Adapter<QueryDetailRecyclerAdapter.QueryDetailViewHolder> {

    private LayoutInflater inflater;

    protected QueryDetailRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(QueryDetailRecyclerAdapter.QueryDetailViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public QueryDetailRecyclerAdapter.QueryDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public QueryDetailRecyclerAdapter.QueryDetailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.query_pay_item, parent, false);
        QueryDetailRecyclerAdapter.QueryDetailViewHolder viewHolder = new QueryDetailRecyclerAdapter.QueryDetailViewHolder(itemView);
        // Non-recyclable, so holders are not reused for other rows through the shared pool.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void bindItem(QueryDetailViewHolder holder, int position) {

        // 颜色变更
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F7F7FBFF"));
        } else if (position % 2 == 1) {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        // Only the holder is passed, so a subclass that needs the row index must read it from the
        // holder, for example with getAdapterPosition.
        fillDetail(holder);
    }

    public abstract void fillDetail(QueryDetailViewHolder holder);

    /**
     * The fields are public so that subclasses can write to them in fillDetail.
     */
    public class QueryDetailViewHolder extends RecyclerView.ViewHolder {

        public TextView contentOne;
        public TextView contentTwo;
        public TextView contentThree;
        public TextView contentFour;

        QueryDetailViewHolder(View itemView) {
            super(itemView);
            contentOne = itemView.findViewById(R.id.item_content_one);
            contentTwo = itemView.findViewById(R.id.item_content_two);
            contentThree = itemView.findViewById(R.id.item_content_three);
            contentFour = itemView.findViewById(R.id.item_content_four);
        }
    }
}
