/*
 * Shows a list of UserBean rows, each with the user's name and a masked ID number, inflated from
 * active_member_item. RecyclerView's create and bind callbacks hand off to the public
 * createMemberViewHolder and bindMemberViewHolder. Tapping a row reports the bean at the row's
 * current position to the selection listener if one is set.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBean;

import java.util.List;

public class ActiveMemberRecyclerAdapter extends RecyclerView.Adapter{

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the item count always follows the list's current size.
     */
    private List<UserBean> users;
    private OnMemberSelectedListener memberSelectedListener;

    public interface OnMemberSelectedListener {
        void onMemberSelected(UserBean selectedMember);
    }

    public ActiveMemberRecyclerAdapter(Context context, List<UserBean> users) {
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMemberViewHolder((ActiveMemberViewHolder) holder, position);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the row view itself.
     */
    public ActiveMemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.active_member_item, parent, false);
        ActiveMemberViewHolder holder = new ActiveMemberViewHolder(contentView);
        return holder;
    }

    public void bindMemberViewHolder(final ActiveMemberViewHolder holder, int position) {
        holder.nameText.setText(users.get(position).getUserName());
        // Requires an ID of at least ten characters. For example, "0123456789AB" becomes
        // "012345********89AB".
        String idNumber = users.get(position).getIdNumber();
        // Keep only the first six and last four characters of the ID number visible
        String mosaicIdNumber = idNumber.substring(0, 6) + "********" + idNumber.substring(idNumber.length() - 4, idNumber.length());
        holder.idNumberText.setText(mosaicIdNumber);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads getAdapterPosition at click time rather than the bound position, so the
                // reported bean matches the row even after items move. With no listener the tap
                // does nothing.
                if (memberSelectedListener != null)
                memberSelectedListener.onMemberSelected(users.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ActiveMemberViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView idNumberText;

        public ActiveMemberViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.member_name_text);
            idNumberText = (TextView) itemView.findViewById(R.id.member_id_number_text);
        }
    }
}
