package com.quavetor.android.androidlibrary.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.R;

import java.util.Arrays;

/**
 * Adapter for plain string rows in the picker item layout; the row at the selected position gets
 * the picker highlight colour.
 */
public class StringItemAdapter extends UniversalListAdapter<String> {
    public StringItemAdapter(Context context) {
        super(context, R.layout.picker_list_view_item);
    }

    public StringItemAdapter(Context context, String[] stringResourceArr) {
        super(context, R.layout.picker_list_view_item);
        // addAll copies the array's elements into the adapter's own list, so later appends still
        // work. A null array throws here.
        super.appendDataCollection(Arrays.asList(stringResourceArr));
    }

    public static StringItemAdapter createFromResource(Context context, int stringResourceId) {
        String[] strArr = context.getResources().getStringArray(stringResourceId);
        return new StringItemAdapter(context, strArr);
    }

    @Override
    protected void render(String str, View view, int position) {
        TextView nameTag = (TextView) view.findViewById(R.id.picker_item_name);
        nameTag.setText(str);

        // The else branch is needed because rows are recycled: a reused view may still carry the
        // highlight from another position. With selectedPosition at INVALID_POSITION, no row matches.
        if(position == selectedPosition){
            view.setBackgroundColor(context.getResources().getColor(R.color.picker_list_selected));
        }
        else{
            view.setBackgroundDrawable(null);
        }
    }
}
