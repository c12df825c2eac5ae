/*
 * Lists payment categories as a single-choice list: each row shows the category text with a fixed
 * suffix, and a tap makes that row the only selected one. Selection lives in selectedStates, a
 * flag list parallel to categories. A tap clears every flag, sets the tapped one, notifies the
 * listener and redraws all rows through notifyDataSetChanged. Row 0 is drawn as selected on its
 * first bind only, without its flag being set.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvatix.scorpion.social_android.R;

import java.util.ArrayList;
import java.util.List;

public class PayCategoryAdapter extends RecyclerView.Adapter<PayCategoryAdapter.PayCategoryViewHolder> {

    private OnItemSelectedListener listener;
    private List<String> categories;

    /**
     * Holds one flag per category, all filled with false in the constructor. Its size is fixed at
     * that point, so a category added to the list later has no flag, and indexing it throws.
     */
    private List<Boolean> selectedStates = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Cleared after row 0 is first drawn, so the selected look is applied only once.
     */
    private boolean initialSelectionPending = true;

    public PayCategoryAdapter(Context context, List<String> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
        for(int i=0;i<categories.size();i++){
            selectedStates.add(false);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public PayCategoryAdapter.PayCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.category_item, parent, false);
        PayCategoryAdapter.PayCategoryViewHolder viewHolder = new PayCategoryAdapter.PayCategoryViewHolder(itemView);
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PayCategoryAdapter.PayCategoryViewHolder holder, int position) {

        holder.text.setText(categories.get(position) + "元/年");
        // Indexed by the holder's current adapter position rather than by the position argument.
        if (selectedStates.get(holder.getAdapterPosition())) { //是否被选中?

            holder.itemView.setBackgroundColor(Color.parseColor("#f6fbff"));
            holder.selectIcon.setImageResource(R.drawable.ic_checked);
            holder.text.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.blue_corner_shape)
            );

        } else {

            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.selectIcon.setImageDrawable(null);
            holder.text.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.corner_shape)
            );
        }

        // With no listener registered at bind time, rows get no click handler at all, so the
        // selection cannot change. A listener set later takes effect only on the next bind.
        if (listener != null) {

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing every flag first keeps at most one row selected.
                    for(int i=0;i<selectedStates.size();i++){
                        selectedStates.set(i,false);
                    }

                    // A holder that is being removed reports NO_POSITION. In that case no flag is
                    // set, but the listener is still called with that value.
                    if(holder.getAdapterPosition() != RecyclerView.NO_POSITION){
                        selectedStates.set(holder.getAdapterPosition(), true);
                    }

                    listener.onItemSelected(holder.getAdapterPosition());

                    // A full redraw is needed because the previously selected row must be
                    // repainted as well.
                    notifyDataSetChanged();
                }
            });
        }

        // Example: at the first layout, row 0 gets the checked look. After a tap on row 2, the
        // redraw binds row 0 with its flag false and this block skipped, so row 0 turns white.
        if (initialSelectionPending && position == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f6fbff"));
            holder.selectIcon.setImageResource(R.drawable.ic_checked);
            holder.text.setBackgroundDrawable(
                    context.getResources().getDrawable(R.drawable.blue_corner_shape)
            );
            initialSelectionPending = false;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class PayCategoryViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView text;
        private ImageView selectIcon;

        public PayCategoryViewHolder(View itemView) {
            super(itemView);
            text = (AppCompatTextView) itemView.findViewById(R.id.category_item_text);
            selectIcon = (ImageView) itemView.findViewById(R.id.category_select_icon);
        }
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int position);
    }

}
