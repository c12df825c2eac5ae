/*
 * Shows a menu list in a RecyclerView, one row per title with a matching icon resource, and
 * forwards row taps to a listener that is registered after construction. The two arrays are paired
 * by index, and the title array alone sets the row count. The click callback reports the row's
 * adapter position at the moment of the tap.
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

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    /**
     * Paired with titles by index. It needs at least as many entries as titles, or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] iconResIds;
    private String[] titles;

    private LayoutInflater inflater;

    /**
     * May stay null; taps are then ignored rather than failing.
     */
    private OnItemAction onItemActionListener;

    public void setOnItemActionListener(OnItemAction onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    public MainMenuAdapter(Context context, String[] titles, int[] iconResId) {
        this.iconResIds = iconResId;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public MainMenuAdapter.MainMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.menu_list_item, parent, false);
        MainMenuAdapter.MainMenuViewHolder viewHolder = new MainMenuAdapter.MainMenuViewHolder(itemView);
        // Non-recyclable holders are kept out of the shared pool, so they are not handed to other
        // positions for reuse.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MainMenuAdapter.MainMenuViewHolder holder, int position) {

        holder.icon.setImageResource(iconResIds[position]);
        holder.title.setText(titles[position]);

        // A new listener is attached on each bind. It reads the position when the tap happens, so
        // it follows later moves, and it may pass RecyclerView.NO_POSITION if the row is being
        // removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from titles only; iconResIds is not consulted here.
        return titles.length;
    }

    class MainMenuViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;

        public MainMenuViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            title = (TextView) itemView.findViewById(R.id.menu_title);
        }
    }

    public interface OnItemAction {

        void onItemClick(View view, int position);
    }
}
