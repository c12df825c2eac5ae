/*
 * Binds a list of AgencyProcessBean records to rows of one layout for an AdapterView. Each row
 * shows the member's name, a masked ID number, and either a status label or one action button. The
 * isManage flag is fixed at construction and picks the mode: outside manage mode the row follows
 * the item's status string, and in manage mode every row gets a red delete button. Clicks go to
 * the two optional listeners set after construction, or to the abstract authFailClick a subclass
 * supplies, and each looks its item up by position when tapped.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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

public abstract class AuthMemberListAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list reference as given by the constructor, so the initial empty list is
     * replaced at once; a null argument would make getCount throw.
     */
    private List<AgencyProcessBean> mAgencyList = new ArrayList<>();

    private LayoutInflater mInflater;

    private AgencyActionListener agencyActionListener;

    private DeleteActionListener deleteActionListener;

    private Context mContext;


    /**
     * Unboxed in getView, so it must not be null; it is set only in the constructor, so one
     * adapter never switches modes.
     */
    private Boolean isManage;

    public AuthMemberListAdapter(Context context, List<AgencyProcessBean> agencyList, Boolean isManage) {
        this.isManage = isManage;
        mInflater = LayoutInflater.from(context);
        mContext = context;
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root's XML layout parameters. The holder
            // caches the four child views in the row's tag so recycled rows skip findViewById.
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
        // Needs at least 6 characters or substring throws. An 18-character ID keeps characters
        // 0-5, then eight asterisks, then its last 4, which gives 18 characters again.
        idNumber = idNumber.substring(0, 6) + "********" + idNumber.substring(idNumber.length() - 4, idNumber.length());

        holder.memberName.setText(mAgencyList.get(position).getUserName());
        holder.memberIdNumber.setText(idNumber);
        // Statuses must match exactly. A status matching no branch leaves the row as the recycled
        // view last showed it, except for the row listener, which only a rejected row sets.
        convertView.setOnClickListener(null);
        if (!isManage) {
            if (mAgencyList.get(position).getStatus().equals("代办")) {
                holder.actionAgencyPay.setText("代他审报");
                holder.actionAgencyPay.setVisibility(View.VISIBLE);
                holder.completeAgencyPay.setVisibility(View.GONE);
                // The listener captures position and reads the list when clicked, so it reports
                // whichever item sits at that index at click time.
                holder.actionAgencyPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agencyActionListener != null) {
                            agencyActionListener.onProcessSelected(mAgencyList.get(position));
                        }
                    }
                });
            } else if (mAgencyList.get(position).getStatus().equals("待审核")) {
                holder.actionAgencyPay.setVisibility(View.GONE);
                holder.completeAgencyPay.setTextColor(Color.parseColor("#f4c600"));
                holder.completeAgencyPay.setText("待审核");
                // Lollipop added the theme-aware getDrawable overload; older versions fall back to
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.completeAgencyPay.setCompoundDrawables(null, null, mContext.getResources().getDrawable(R.drawable.ic_waiting, mContext.getTheme()), null);
                } else {
                    holder.completeAgencyPay.setCompoundDrawables(null, null, mContext.getResources().getDrawable(R.drawable.ic_waiting), null);
                }
                holder.completeAgencyPay.setVisibility(View.VISIBLE);
            } else if (mAgencyList.get(position).getStatus().equals("通过")) {
                // This branch sets no text colour or drawable, so both carry over from whatever
                // status the recycled view last showed.
                holder.actionAgencyPay.setVisibility(View.GONE);
                holder.completeAgencyPay.setText("通过");
                holder.completeAgencyPay.setVisibility(View.VISIBLE);
            } else if (mAgencyList.get(position).getStatus().equals("未通过")) {
                holder.actionAgencyPay.setVisibility(View.GONE);
                holder.completeAgencyPay.setText("未通过");
                holder.completeAgencyPay.setTextColor(Color.parseColor("#d81e06"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.completeAgencyPay.setCompoundDrawables(null, null, mContext.getResources().getDrawable(R.drawable.ic_warning, mContext.getTheme()), null);
                } else {
                    holder.completeAgencyPay.setCompoundDrawables(null, null, mContext.getResources().getDrawable(R.drawable.ic_warning), null);
                }
                holder.completeAgencyPay.setVisibility(View.VISIBLE);
                // Only rejected rows are clickable as a whole, and the tap goes to the subclass
                // through authFailClick.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authFailClick(mAgencyList.get(position));
                    }
                });
            }
        } else {
            // Manage mode ignores status entirely and turns the button into a red delete control.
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
     * Subclass hook run when a row with the rejected status is tapped; it receives that row's
     * item.
     */
    public abstract void authFailClick(AgencyProcessBean memberbean);

    /**
     * Caches a row's child views; it is stored in the row's tag when inflated and read back when
     * the view is recycled.
     */
    class ViewHolder {
        private AppCompatTextView memberName;
        private AppCompatTextView memberIdNumber;
        private AppCompatTextView completeAgencyPay;
        private Button actionAgencyPay;
    }
}
