/*
 * Lists law entries with their title, type and creation time, inflated from laws_list_item. The
 * create and bind callbacks delegate to createLawsListViewHolder and bindLawsListViewHolder. Taps
 * go to the OnItemClickListener given through setItemClickListener.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.LawsBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LawsRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; getItemCount reads its current size.
     */
    private List<LawsBean> laws;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public LawsRecyclerAdapter(Context context, List<LawsBean> laws) {
        inflater = LayoutInflater.from(context);
        this.laws = laws;
    }

    public interface OnItemClickListener {
        void onItemClick(LawsBean law);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLawsListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLawsListViewHolder((LawsListViewHolder) holder, position);
    }

    /**
     * Rows bound while no listener was set get no click handler until they are bound again. Rows
     * already wired read this field at click time, so a replacement listener applies to them at
     * once.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    class LawsListViewHolder extends RecyclerView.ViewHolder {

        private ImageView newsImage;
        private TextView publishTime;
        private TextView titleText;
        private TextView typeText;

        public LawsListViewHolder(View itemView) {
            super(itemView);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            publishTime = (TextView) itemView.findViewById(R.id.publish_time);
            titleText = (TextView) itemView.findViewById(R.id.action_law_title);
            typeText = (TextView) itemView.findViewById(R.id.action_law_type);
        }
    }

    public LawsListViewHolder createLawsListViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.laws_list_item, parent, false);
        return new LawsListViewHolder(contentView);
    }

    public void bindLawsListViewHolder(final LawsListViewHolder holder, int position) {
        holder.titleText.setText(laws.get(position).getName());
        // createTime is taken as milliseconds since the epoch and formatted in the device's
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date(laws.get(position).getCreateTime()));
        holder.publishTime.setText(time);
        holder.typeText.setText(laws.get(position).getType());
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the law by the holder's position at click time, so the reported
                    // bean follows rows that have moved since binding.
                    itemClickListener.onItemClick(laws.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return laws.size();
    }
}
