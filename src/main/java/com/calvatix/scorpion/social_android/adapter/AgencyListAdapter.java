/*
 * Lists agency processes as rows showing a name, a masked ID, and a status label with a matching
 * color and avatar. When showDetails is set, each row also shows type and payment details.
 * RecyclerView's create and bind callbacks delegate to createAgencyViewHolder and
 * bindAgencyViewHolder, which inflate member_list_item and fill an AgencyViewHolder. A long press
 * always goes to the abstract onProcessSelected that subclasses supply. A tap goes to the
 * AgencyActionListener given through setActionListener, unless the row is already passed or paid,
 * in which case only a toast is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.AppConfig;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.listener.AgencyActionListener;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AgencyListAdapter extends RecyclerView.Adapter {
    /**
     * The initial empty list is replaced by the constructor's argument, which is held by
     * reference.
     */
    private List<AgencyProcessBean> processes = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Fixed at construction. When true, every row gets the detailed variant bound at the end of
     * bindAgencyViewHolder.
     */
    private boolean showDetails;
    private AgencyActionListener actionListener;

    public AgencyListAdapter(Context context, List<AgencyProcessBean> processes, boolean showDetails) {
        inflater = LayoutInflater.from(context);
        this.processes = processes;
        this.context = context;
        this.showDetails = showDetails;
    }

    public void setActionListener(AgencyActionListener listener) {
        actionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAgencyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAgencyViewHolder((AgencyViewHolder) holder, position);
    }

    public AgencyViewHolder createAgencyViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.member_list_item, parent, false);
        final AgencyViewHolder viewHolder = new AgencyViewHolder(contentView);
        // With recycling on, holders are reused across rows, so binding must reset any visibility
        // or text that a previous row left behind.
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }


    public void bindAgencyViewHolder(final AgencyViewHolder holder, int position) {
        // Requires at least four characters. For example, "0123456789AB" shows as fourteen
        // asterisks followed by "89AB".
        String rawIdNumber = processes.get(position).getIdNumber();
        // Only the last four characters of the ID number stay visible
        String idNumber = "**************" + rawIdNumber.substring(rawIdNumber.length() - 4, rawIdNumber.length());
        holder.nameText.setText(processes.get(position).getUserName());
        holder.idNumberText.setText(idNumber);
        // Translates the raw status into a display label, text color and avatar. A status outside
        // the six listed keeps its raw text and leaves the color and avatar untouched. "未通过" keeps
        // its text but turns red.
        String payState = processes.get(position).getStatus();
        if (payState.equals("代缴")) {
            payState = "待缴费";
            holder.payState.setTextColor(Color.parseColor("#FFFFA64C"));
            holder.avatar.setImageResource(R.drawable.user_avatar_yellow);
        } else if (payState.equals("已缴")) {
            payState = "已缴费";
            holder.payState.setTextColor(Color.parseColor("#FF3DF085"));
            holder.avatar.setImageResource(R.drawable.user_avatar_green);
        } else if (payState.equals("代办")) {
            payState = "待审报";
            holder.payState.setTextColor(Color.parseColor("#FFFFA64C"));
            holder.avatar.setImageResource(R.drawable.user_avatar_yellow);
        } else if (payState.equals("待审")) {
            payState = "审核中";
            holder.payState.setTextColor(Color.parseColor("#FF4CA6FF"));
            holder.avatar.setImageResource(R.drawable.user_avatar_blue);
        } else if (payState.equals("通过")) {
            payState = "已通过";
            holder.payState.setTextColor(Color.parseColor("#FF3DF085"));
            holder.avatar.setImageResource(R.drawable.user_avatar_green);
        } else if (payState.equals("未通过")) {
            payState = "未通过";
            holder.payState.setTextColor(Color.parseColor("#FFFF0048"));
            holder.avatar.setImageResource(R.drawable.user_avatar_red);
        }
        holder.payState.setText(payState);
        // Returning true consumes the long press, so the click listener below does not also fire
        // for the same gesture.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onProcessSelected(processes.get(holder.getAdapterPosition()));
                return true;
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps do nothing. A dbType "1" row already "通过", or a
                // dbType "0" row already "已缴", only shows a toast naming the user. Any other
                // status is forwarded to the listener. Rows of any other dbType are ignored.
                if (actionListener != null) {
                    if (processes.get(holder.getAdapterPosition()).getDbType().equals("1")) {
                        if (processes.get(holder.getAdapterPosition()).getStatus().equals("通过")){
                            Toast.makeText(
                                    context,
                                    processes.get(holder.getAdapterPosition()).getUserName() + "已通过",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            actionListener.onProcessSelected(processes.get(holder.getAdapterPosition()));
                        }
                    } else if (processes.get(holder.getAdapterPosition()).getDbType().equals("0")) {
                        if (processes.get(holder.getAdapterPosition()).getStatus().equals("已缴")){
                            Toast.makeText(
                                    context,
                                    processes.get(holder.getAdapterPosition()).getUserName() + "已经缴纳",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            actionListener.onProcessSelected(processes.get(holder.getAdapterPosition()));
                        }
                    }
                }
            }
        });
        // Detailed mode overrides the status color chosen above with grey. For dbType "1" it also
        // replaces the status label with the auth time.
        if (showDetails) {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.insuranceType.setVisibility(View.VISIBLE);
            holder.payState.setTextColor(Color.parseColor("#b3b3b3"));
            // A recycled row may have shown the other type's views.
            holder.stateImage.setVisibility(View.GONE);
            holder.minePayState.setVisibility(View.GONE);
            holder.minePayMoney.setVisibility(View.GONE);
            // dbType "1" rows show a fixed placeholder type text and the state image, keeping the
            // payment views hidden.
            if (processes.get(holder.getAdapterPosition()).getDbType().equals("1")) {
                holder.insuranceType.setText("暂不能确定参保类型");
                holder.stateImage.setVisibility(View.VISIBLE);
                holder.payState.setText(processes.get(holder.getAdapterPosition()).getAuthTime());
            } else if (processes.get(holder.getAdapterPosition()).getDbType().equals("0")) {
                holder.minePayState.setVisibility(View.VISIBLE);
                holder.minePayMoney.setVisibility(View.VISIBLE);
                holder.minePayState.setText(processes.get(holder.getAdapterPosition()).getStatus());
                holder.minePayMoney.setText(processes.get(holder.getAdapterPosition()).getPayMoney());
                holder.insuranceType.setText(AppConfig.insuranceTypes.get(Integer.parseInt(processes.get(holder.getAdapterPosition()).getInsuranceType())));
            }
        }
    }

    @Override
    public int getItemCount() {
        return processes.size();
    }

    /**
     * Called on every long press with the bean at the row's current position; the subclass decides
     * what follows.
     */
    public abstract void onProcessSelected(AgencyProcessBean process);

    /**
     * Caches every view of the row. The detail-only views exist in each row and are shown or
     * hidden purely by visibility during binding.
     */
    class AgencyViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameText;
        private AppCompatTextView idNumberText;
        private ImageView avatar;
        private LinearLayout contentView;
        private TextView payState;
        private TextView insuranceType;
        private ImageView stateImage;
        private TextView minePayState;
        private TextView minePayMoney;


        public AgencyViewHolder(View itemView) {
            super(itemView);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.member_name);
            idNumberText = (AppCompatTextView) itemView.findViewById(R.id.member_id_number);
            avatar = (ImageView) itemView.findViewById(R.id.user_fake_avatar);
            contentView = (LinearLayout) itemView.findViewById(R.id.content_view);
            payState = (TextView) itemView.findViewById(R.id.pay_state);
            insuranceType = (TextView) itemView.findViewById(R.id.member_insurance_type);
            stateImage = (ImageView) itemView.findViewById(R.id.state_image);
            minePayState = (TextView) itemView.findViewById(R.id.member_mine_pay_state);
            minePayMoney = (TextView) itemView.findViewById(R.id.mine_pay_money);
        }
    }
}
