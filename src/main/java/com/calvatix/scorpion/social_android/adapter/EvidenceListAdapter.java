/*
 * Shows payment records as receipt rows giving the name, year, insurance type name, amount and
 * payment time, each prefixed with a fixed caption. The create and bind callbacks delegate to
 * createEvidenceViewHolder and bindEvidenceViewHolder, reading from the payments list held by
 * reference.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvatix.scorpion.social_android.AppConfig;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserPayPension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EvidenceListAdapter extends RecyclerView.Adapter {

    private List<UserPayPension> payments;
    private LayoutInflater inflater;

    public EvidenceListAdapter(Context context, List<UserPayPension> payments) {
        this.payments = payments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEvidenceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEvidenceViewHolder((EvidenceViewHolder) holder, position);
    }

    public EvidenceViewHolder createEvidenceViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.pay_evidence_item, parent, false);
        EvidenceViewHolder holder = new EvidenceViewHolder(contentView);
        // Holders are never reused. A row whose payTime is null therefore cannot show a time left
        // over from another record; it keeps the layout's default text instead.
        holder.setIsRecyclable(false);
        return holder;
    }

    public void bindEvidenceViewHolder(EvidenceViewHolder holder, int position) {
        holder.nameText.setText("姓名：" + payments.get(position).getUserName());
        holder.yearText.setText("缴费年份：" + payments.get(position).getYears() + "年");
        // insuranceType is parsed as an integer key into AppConfig.insuranceTypes, so "3" shows
        // the name stored under 3. A non-numeric value throws NumberFormatException, and a key
        // outside 0 to 4 produces the caption followed by "null".
        holder.typeText.setText("险种：" + AppConfig.insuranceTypes.get(Integer.parseInt(payments.get(position).getInsuranceType())));
        holder.moneyText.setText("缴费金额：" + payments.get(position).getActualMoney() + "元");
        // A fresh formatter is built for each bind, using the device's default time zone and
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (payments.get(position).getPayTime() != null) {
            // payTime is taken as milliseconds since the epoch, so the shown time depends on the
            // device's time zone.
            String time = format.format(new Date(payments.get(position).getPayTime()));
            holder.timeText.setText("缴费时间：" + time);
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    class EvidenceViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameText;
        private AppCompatTextView yearText;
        private AppCompatTextView typeText;
        private AppCompatTextView moneyText;
        private AppCompatTextView timeText;

        public EvidenceViewHolder(View itemView) {
            super(itemView);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.evidence_name);
            yearText = (AppCompatTextView) itemView.findViewById(R.id.evidence_year);
            typeText = (AppCompatTextView) itemView.findViewById(R.id.evidence_type);
            moneyText = (AppCompatTextView) itemView.findViewById(R.id.evidence_money);
            timeText = (AppCompatTextView) itemView.findViewById(R.id.evidence_time);
        }
    }
}
