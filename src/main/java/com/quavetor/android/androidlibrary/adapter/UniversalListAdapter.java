/*
 * Backs an Android list or grid with an in-memory list of items and leaves the drawing of each row
 * to a subclass. getView reuses a recycled row when the framework passes one, otherwise inflates
 * the layout resource given to the constructor, then hands the item, the row and the position to
 * render. Callers change the list and then call notifyDataSetChanged themselves.
 * emptyDataCollection also clears the selected position, so render highlights no row afterwards.
 */
package com.quavetor.android.androidlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class UniversalListAdapter<T> extends BaseAdapter {
    protected Context context;
    private int viewItemId;
    private LayoutInflater inflater;
    private List<T> dataCollection;
    /**
     * INVALID_POSITION means nothing is selected; getView never checks it against the data size.
     */
    protected int selectedPosition = AdapterView.INVALID_POSITION;

    public UniversalListAdapter(Context context, int itemViewResourceId) {
        this.context = context;
        this.viewItemId = itemViewResourceId;
        dataCollection = new ArrayList<T>();
    }

    public List<T> getDataCollection() {
        return dataCollection;
    }

    /**
     * Keeps the caller's list by reference, so later appends and clears change that same list.
     */
    public void setDataCollection(List<T> dataCollection) {
        this.dataCollection = dataCollection;
    }

    public void appendDataCollection(List<T> data) {
        this.dataCollection.addAll(data);
    }

    public void appendDataEntity(T data) {
        this.dataCollection.add(data);
    }

    public void emptyDataCollection() {
        this.dataCollection.clear();
        cleanSelectedPosition();
    }

    @Override
    public int getCount() {
        return dataCollection.size();
    }

    @Override
    public T getItem(int position) {
        return dataCollection.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts when items are inserted or removed
        // before it.
        return position;
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void cleanSelectedPosition(){
        selectedPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        View rootView = convertView;

        if (rootView == null) {
            if (inflater == null) {
                // The inflater is created on the first inflate and reused for every later row.
                inflater = LayoutInflater.from(context);
            }

            rootView = inflater.inflate(viewItemId, null);
        }

        // Runs for recycled rows too, so render must set every visual property it changes on any
        // row.
        render(item, rootView, position);

        return rootView;
    }

    protected abstract void render(T item, View view, int position);
}
