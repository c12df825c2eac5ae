/*
 * Shows one row per map in a caller-supplied list, each row being a year label above twelve month
 * buttons whose background colors encode a per-month status string. RecyclerView asks
 * onCreateViewHolder for rows, which delegates to createHolder to inflate the row layout and cache
 * its views in a YearListViewHolder; onBindViewHolder then hands each holder to bindHolder.
 * bindHolder reads the map at that position: it sets the year text, colors each month button from
 * the value under keys "1" to "12", and attaches click handlers that report the row's year and the
 * tapped month to the OnItemActionListener. The list and its maps are shared with the caller,
 * which can change them between binds, and bindHolder also writes a "year" entry back into a map
 * that lacks one.
 */
package com.calvatix.scorpion.social_android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Uses the raw RecyclerView.Adapter type, so the holder type is not checked by the compiler;
 * onBindViewHolder casts to YearListViewHolder, which holds because every holder this adapter
 * hands out comes from createHolder.
 */
public class YearListRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Obtained once in the constructor from the given Context and reused for every row inflated in
     * createHolder.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getItemCount and bindHolder see whatever the caller's list
     * holds at the time RecyclerView asks. Each map's keys are "year" and the month numbers "1" to
     * "12" as strings.
     */
    private List<Map<String, String>> items;

    /**
     * Color.parseColor turns these hex strings into packed ARGB ints once, at class
     * initialization. Six-digit values get full opacity and the eight-digit failColor carries its
     * own alpha byte. Being public static, other code can reuse the same colors.
     */
    public static final int passColor = Color.parseColor("#11CD6E");
    public static final int failColor = Color.parseColor("#ffff4444");
    public static final int pendingColor = Color.parseColor("#56ABE4");
    public static final int uncertifiedColor = Color.parseColor("#F4C600");
    public static final int defaultColor = Color.parseColor("#D8D8D8");

    /**
     * Stays null until setOnItemActionListener is called. The month click handlers call it with no
     * null check, so it must be set before the user can tap a month button.
     */
    private OnItemActionListener listener;

    /**
     * Receives taps on a month button. year is the row's year string, which bindHolder sets to the
     * current year when the row has none, and month is "1" to "12".
     */
    public interface OnItemActionListener {
        void onMonthSelected(String year, String month);
    }

    /**
     * The Context is used only to get a LayoutInflater and is not kept.
     */
    public YearListRecyclerAdapter(Context context, List<Map<String, String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The click handlers read this field when a tap happens, not when the row is bound, so a
     * listener set or replaced later also applies to rows that are already on screen.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定数据
     */
    public void bindHolder(YearListViewHolder holder, int position) {
        // position is supplied by RecyclerView and lies between 0 and getItemCount() - 1, so get
        // does not go out of range while the list is unchanged.
        final Map<String, String> item = items.get(position);

        // A null entry in the list leaves the row exactly as it was inflated: no year text, no
        // colors set here and no click listeners from this method.
        if (item != null) {
                    // A row without a "year" entry gets the current calendar year; a year the
                    // caller supplied is kept.
                    if (item.get("year") == null) {
                        item.put("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                    }
                    // year starts empty and takes the map's value only if one exists. Because the
                    // default has just been written into the map, in practice it always takes the
                    // map's value.
                    String year = "";
                    if(item.get("year")!= null){
                         year = item.get("year");
                        // The shown label is the year string followed by " 年". For a row whose map
                        // had no year, this is the current calendar year.
                        holder.yearText.setText(item.get("year") + " 年");
                    }
            // year is assigned twice, so it is not effectively final and the anonymous click
            // listeners below cannot capture it. This final copy fixes the value that every month
            // button of this row reports.
            final String  rowYear = year;

                    // A missing key and a key mapped to null both take the default color. The null
                    // check must come first, because a switch on a null String throws
                    // NullPointerException.
                    if(item.get("1" ) ==null) {
                        holder.month1.setBackgroundColor(defaultColor);
                    }
                    else {

                        // A switch on a String matches with equals, so only these four exact
                        // status strings change the color. For example, a value "待验证" under key
                        // "1" paints month1 with pendingColor, and "验证通过" paints it with
                        // passColor.
                        switch (item.get("1")) {
                            case "未认证":
                                holder.month1.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month1.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month1.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month1.setBackgroundColor(failColor);
                                break;
                            // Any other non-null value leaves month1's background as it already
                            // is. That background is set by the layout, or by an earlier bind of
                            // this same holder.
                            default:
                                break;
                        }
                    }

                    // Months 2 to 12 repeat the month 1 rule, each reading only its own key and
                    // coloring only its own button. For example, a map holding only "3" → "验证不通过"
                    // gives month3 failColor and every other month defaultColor.
                    if(item.get("2" ) ==null) {
                        holder.month2.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("2")) {
                            case "未认证":
                                holder.month2.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month2.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month2.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month2.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("3" ) ==null) {
                        holder.month3.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("3")) {
                            case "未认证":
                                holder.month3.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month3.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month3.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month3.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("4" ) ==null) {
                        holder.month4.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("4")) {
                            case "未认证":
                                holder.month4.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month4.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month4.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month4.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("5" ) ==null) {
                        holder.month5.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("5")) {
                            case "未认证":
                                holder.month5.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month5.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month5.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month5.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("6" ) ==null) {
                        holder.month6.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("6")) {
                            case "未认证":
                                holder.month6.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month6.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month6.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month6.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }
                    // Keys are compared as exact strings, so a map that stores months as "07"
                    // instead of "7" gets no match here and month7 falls back to defaultColor.
                    if(item.get("7" ) ==null) {
                        holder.month7.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("7")) {
                            case "未认证":
                                holder.month7.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month7.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month7.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month7.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("8" ) ==null) {
                        holder.month8.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("8")) {
                            case "未认证":
                                holder.month8.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month8.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month8.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month8.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("9" ) ==null) {
                        holder.month9.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("9")) {
                            case "未认证":
                                holder.month9.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month9.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month9.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month9.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }

                    if(item.get("10" ) ==null) {
                        holder.month10.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("10")) {
                            case "未认证":
                                holder.month10.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month10.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month10.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month10.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }
                    if(item.get("11" ) ==null) {
                        holder.month11.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("11")) {
                            case "未认证":
                                holder.month11.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month11.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month11.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month11.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }
                    // The last month key. Map entries other than "year" and "1" to "12" are never
                    // read.
                    if(item.get("12" ) ==null) {
                        holder.month12.setBackgroundColor(defaultColor);
                    }else {
                        switch (item.get("12")) {
                            case "未认证":
                                holder.month12.setBackgroundColor(uncertifiedColor);
                                break;
                            case "待验证":
                                holder.month12.setBackgroundColor(pendingColor);
                                break;
                            case "验证通过":
                                holder.month12.setBackgroundColor(passColor);
                                break;
                            case "验证不通过":
                                holder.month12.setBackgroundColor(failColor);
                                break;
                            default:
                                break;
                        }
                    }


                    // 月份按钮点击监听
                    holder.month1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The month is sent as the same string literal used as the map key
                            // above. This lets the receiver look up that month's status with it
                            // directly, for example item.get("1").
                            listener.onMonthSelected(rowYear,"1");
                        }
                    });
                    holder.month2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each month button captures rowYear together with its own constant
                            // month string, so a tap on month2 reports (rowYear, "2") whatever the
                            // map holds at tap time.
                            listener.onMonthSelected(rowYear,"2");
                        }
                    });
                    holder.month3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"3");
                        }
                    });
                    holder.month4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"4");
                        }
                    });
                    holder.month5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"5");
                        }
                    });
                    holder.month6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"6");
                        }
                    });
                    holder.month7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"7");
                        }
                    });
                    holder.month8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"8");
                        }
                    });
                    holder.month9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"9");
                        }
                    });
                    holder.month10.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"10");
                        }
                    });
                    holder.month11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMonthSelected(rowYear,"11");
                        }
                    });
                    holder.month12.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setOnClickListener replaces any earlier handler, so rebinding a
                            // holder leaves one handler per button rather than stacking them. Each
                            // bind creates twelve new listener objects.
                            listener.onMonthSelected(rowYear,"12");
                        }
                    });
                }
    }

    /**
     * The cast is valid only for holders created by this adapter's createHolder. A holder of
     * another type passed in here throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((YearListViewHolder) holder, position);
    }

    /**
     * 布局item
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView calls this to make a row. The real work is in createHolder, which returns
        // the concrete holder type, so direct callers can use it without a cast.
        return createHolder(parent, viewType);
    }

    /**
     * viewType is ignored because the adapter has a single row layout.
     */
    public YearListViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. parent is still
        // passed so the row's layout parameters are resolved against the RecyclerView.
        View itemView = inflater.inflate(R.layout.year_list_item, parent, false);
        YearListViewHolder viewHolder = new YearListViewHolder(itemView);
        // A holder marked not recyclable is not put back into the shared pool for reuse by other
        // positions. So bindHolder does not see colors or listeners left by a different row's
        // data.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }
    /**
     * view holder
     */
    class YearListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor so bindHolder does not search the view tree on each
         * bind.
         */
        private TextView yearText;
        /**
         * Button n shows the status stored under map key "n" and reports "n" as the month when
         * tapped.
         */
        private Button month1, month2, month3, month4, month5,
                month6, month7, month8, month9 , month10 ,month11, month12;

        /**
         * The casts assume year_list_item defines these ids with a TextView and Buttons. An id
         * missing from the layout leaves its field null, and bindHolder would then throw when it
         * touches that view.
         */
        public YearListViewHolder(View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.year_num_text);
            month1 = (Button) itemView.findViewById(R.id.month_1);
            month2 = (Button) itemView.findViewById(R.id.month_2);
            month3 = (Button) itemView.findViewById(R.id.month_3);
            month4 = (Button) itemView.findViewById(R.id.month_4);
            month5 = (Button) itemView.findViewById(R.id.month_5);
            month6 = (Button) itemView.findViewById(R.id.month_6);
            month7 = (Button) itemView.findViewById(R.id.month_7);
            month8 = (Button) itemView.findViewById(R.id.month_8);
            month9 = (Button) itemView.findViewById(R.id.month_9);
            month10= (Button) itemView.findViewById(R.id.month_10);
            month11= (Button) itemView.findViewById(R.id.month_11);
            month12= (Button) itemView.findViewById(R.id.month_12);
        }
    }

    /**
     * Null entries are counted too, so their rows are created and shown but left unbound by
     * bindHolder.
     */
    @Override
    public int getItemCount() {
        // items comes from the constructor. There is one row per map.
        return items.size();
    }
}
