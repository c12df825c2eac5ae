/*
 * Shows AreaBean items as single-line text rows using the platform's simple_list_item_1 layout,
 * and passes a tapped area to the subclass through onAreaClick. Each row shows the area's name, or
 * its group name when the name is empty. replaceAreas swaps the content in place and redraws every
 * row.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.bean.AreaBean;

import java.util.List;

public abstract class SampleRecyclerAdapter extends RecyclerView.Adapter<SampleRecyclerAdapter.SampleRecyclerViewHolder> {

    private List<AreaBean> areas;
    private LayoutInflater inflater;

    public SampleRecyclerAdapter(Context context, List<AreaBean> areas) {
        this.areas = areas;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies into the list given at construction, so that list must be mutable. The argument must
     * also be a different list, because clear runs first and passing the same list would leave it
     * empty.
     */
    public void replaceAreas(List<AreaBean> areas) {
        this.areas.clear();
        this.areas.addAll(areas);
        // A full redraw, since any row may have changed.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SampleRecyclerViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public SampleRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SampleRecyclerAdapter.SampleRecyclerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        SampleRecyclerAdapter.SampleRecyclerViewHolder viewHolder = new SampleRecyclerAdapter.SampleRecyclerViewHolder(itemView);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void bindItem(final SampleRecyclerViewHolder holder, int position) {

        // TextUtils.isEmpty is true for null and for zero-length names, so both fall back to the
        // group name.
        if (TextUtils.isEmpty(areas.get(position).getName())) {
            holder.text.setText(areas.get(position).getGroup_name());
        } else {
            holder.text.setText(areas.get(position).getName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The area is looked up by the holder's position at tap time, not at bind time.
                onAreaClick(areas.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public abstract void onAreaClick(AreaBean region);

    class SampleRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public SampleRecyclerViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
