/*
 * Lists MedicineRecordBean records, each row showing the record's code, its last modification time
 * and its status in brackets. A tapped record is handed to the subclass through onRecordClick. The
 * list passed in is kept by reference, so the adapter reads whatever that list holds at bind or
 * tap time.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.MedicineRecordBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public abstract class QueryRecordAdapter extends RecyclerView.Adapter<QueryRecordAdapter.QueryRecordViewHolder> {

    private List<MedicineRecordBean> records;
    private LayoutInflater inflater;

    public QueryRecordAdapter(Context context, List<MedicineRecordBean> records) {
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(QueryRecordViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public QueryRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public QueryRecordAdapter.QueryRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.query_record_item, parent, false);
        QueryRecordAdapter.QueryRecordViewHolder viewHolder = new QueryRecordAdapter.QueryRecordViewHolder(itemView);
        // Non-recyclable, so holders are not reused for other rows through the shared pool.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void bindItem(final QueryRecordViewHolder holder, int position) {

        // Every field on the row is read from records.get(position), behind a fixed label prefix.
        holder.medicineNo.setText("医保报销编号：" + records.get(position).getCode());

        // Formats as year-month-day with 24-hour time and seconds. A new formatter is made on each
        // bind, so none is shared. format throws IllegalArgumentException if the value is neither
        // a Date nor a Number.
        String recordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(records.get(position).getLastModifyTime());

        holder.updateTime.setText("更新时间：" + recordTime);
        holder.state.setText("[" + records.get(position).getStatus() + "]");

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The record is looked up at tap time by the holder's current position, so it
                // follows moves. A NO_POSITION value makes get throw IndexOutOfBoundsException.
                onRecordClick(records.get(holder.getAdapterPosition()));

            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Called on the main thread from the row's click listener; the subclass decides what a tap
     * does.
     */
    public abstract void onRecordClick(MedicineRecordBean record);

    class QueryRecordViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView medicineNo;
        private AppCompatTextView updateTime;
        private AppCompatTextView state;

        public QueryRecordViewHolder(View itemView) {
            super(itemView);
            medicineNo = itemView.findViewById(R.id.medicine_no);
            updateTime = itemView.findViewById(R.id.record_update_time);
            state = itemView.findViewById(R.id.record_state);
        }
    }
}
