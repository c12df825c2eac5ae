/*
 * Binds AgencyProcessBean records to the same row layout as a simpler variant: name, masked ID,
 * and a status-driven choice between an action button and a completion label. With isManage false,
 * one status shows the button wired to the agency listener and another shows the label. With
 * isManage true, every row shows a red delete button wired to the delete listener. Both listeners
 * are optional and are checked for null at click time, and unlike the abstract adapter this one
 * needs no subclass and keeps no Context.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.listener.AgencyActionListener;
import com.calvatix.scorpion.social_android.adapter.listener.DeleteActionListener;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {

    private List<AgencyProcessBean> mAgencyList = new ArrayList<>();

    private LayoutInflater mInflater;

    /**
     * Unboxed in getView, so it must not be null; it is fixed for the adapter's lifetime.
     */
    private Boolean isManage;

    private AgencyActionListener agencyActionListener;
    private DeleteActionListener deleteActionListener;

    public MemberListAdapter(Context context, List<AgencyProcessBean> agencyList, Boolean isManage) {
        this.isManage = isManage;
        mInflater = LayoutInflater.from(context);
        mAgencyList = agencyList;
    }

    public void setAgencyActionListener(AgencyActionListener agencyActionListener) {
        this.agencyActionListener = agencyActionListener;
    }

    public void setDeleteActionListener(DeleteActionListener deleteActionListener) {
        this.deleteActionListener = deleteActionListener;
    }

    @Override
    public int getCount() {
        return mAgencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAgencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is made once per inflated row and stored as its tag; recycled rows reuse
            // it.
            convertView = mInflater.inflate(R.layout.member_list_item, null);
            holder = new ViewHolder();
            holder.memberName = (AppCompatTextView) convertView.findViewById(R.id.member_name);
            holder.memberIdNumber = (AppCompatTextView) convertView.findViewById(R.id.member_id_number);
            holder.completeAgencyPay = (AppCompatTextView) convertView.findViewById(R.id.complete_agency_pay);
            holder.actionAgencyPay = (Button) convertView.findViewById(R.id.action_agency_pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Mask the middle part of the ID number, keeping the first 6 and last 4 characters
        String idNumber = mAgencyList.get(position).getIdNumber();
        // Throws if the ID has fewer than 6 characters. A 10-character ID becomes its first 6
        // characters, eight asterisks, then its last 4.
        idNumber = idNumber.substring(0, 6) + "********" + idNumber.substring(idNumber.length() - 4, idNumber.length());

        holder.memberName.setText(mAgencyList.get(position).getUserName());
        holder.memberIdNumber.setText(idNumber);
        // Only two exact status strings are handled; any other status leaves both views as the
        // recycled row last set them.
        if (!isManage) {
            // The button keeps the layout's text, since this adapter sets button text only in
            // manage mode, which a non-manage instance never enters.
            if (mAgencyList.get(position).getStatus().equals("代缴")) {
                holder.completeAgencyPay.setVisibility(View.GONE);
                // Position is captured and the item is looked up at click time, so the listener
                // reports whatever item sits at that index when tapped.
                holder.actionAgencyPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agencyActionListener != null) {
                            agencyActionListener.onProcessSelected(mAgencyList.get(position));
                        }
                    }
                });
                holder.actionAgencyPay.setVisibility(View.VISIBLE);
            } else if (mAgencyList.get(position).getStatus().equals("已缴")) {
                holder.actionAgencyPay.setVisibility(View.GONE);
                holder.completeAgencyPay.setVisibility(View.VISIBLE);
            }
        } else {
            // Manage mode ignores status and restyles the button as a red delete control.
            holder.completeAgencyPay.setVisibility(View.GONE);
            holder.actionAgencyPay.setText("删除");
            holder.actionAgencyPay.setBackgroundResource(R.drawable.btn_corner_outline_red_bg);
            holder.actionAgencyPay.setTextColor(Color.RED);
            holder.actionAgencyPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteActionListener != null) {
                        deleteActionListener.onDeleteAction(mAgencyList.get(position));
                    }
                }
            });

            holder.actionAgencyPay.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the four child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private AppCompatTextView memberName;
        private AppCompatTextView memberIdNumber;
        private AppCompatTextView completeAgencyPay;
        private Button actionAgencyPay;
    }
}
