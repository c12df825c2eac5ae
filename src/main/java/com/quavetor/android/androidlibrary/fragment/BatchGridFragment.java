/*
 * Grid fragment that loads its items page by page over HTTP and appends each page to the adapter.
 * The two-argument initRequest builds one request whose listener sets the empty label and calls
 * the loading hooks, with the page size fixed at DEFAULT_PAGE_SIZE. loadList writes the current
 * page number into that request and sends it. Pulling down restarts from page 1, pulling up
 * fetches the next page, and completeInvoke turns pull-up off once the adapter holds totalElements
 * items.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.text.format.DateUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.common.Constants;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.entity.ListResultWrapper;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.RequestConfiguration;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.List;

public abstract class BatchGridFragment<T> extends GridFragment<T> {
    protected HttpRequest<ClientResponse<ListResultWrapper<T>>> request;
    private HttpServiceListener<ClientResponse<ListResultWrapper<T>>> listener;
    private RequestConfiguration requestConfiguration;

    /**
     * Page to ask for next; starts at 1, rises after each page that brought items, and returns to
     * 1 on refresh.
     */
    private int nextPageNumber = 1;
    /**
     * Number of items across all pages, as last reported by the server.
     */
    private double totalItemCount;

    public BatchGridFragment(){
        // The shared configuration supplies the parameter names used for page number and page
        // size.
        requestConfiguration = RequestCenter.getRequestConfiguration();
    }

    @Override
    protected void initRequest(String url) {
        // Paged results need a type reference to parse the JSON, so the form without one is
        // rejected.
        throw new UnsupportedOperationException("Batch load does not supported as typeReference is not defined.");
    }

    protected void initRequest(String url, TypeReference<ClientResponse<ListResultWrapper<T>>> typeReference) {
        listener = new HttpServiceListener<ClientResponse<ListResultWrapper<T>>>() {
            @Override
            public void callHttpServiceDidStart() {
                // The empty label shows the loading text while a page is in flight.
                TextView emptyTag = (TextView) findViewById(R.id.list_empty_item);
                emptyTag.setText(BatchGridFragment.this.getResources().getString(R.string.common_label_loading));
                startLoading();
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String msg) {
                TextView emptyTag = (TextView) findViewById(R.id.list_empty_item);
                emptyTag.setText(msg);
                // Ends the pull animation so the user can pull again after a failure.
                mPullRefreshGridView.onRefreshComplete();
                failToLoad(msg);
            }

            @Override
            public void callHttpServiceDidDone(ClientResponse<ListResultWrapper<T>> tClientResponse) {
                completeInvoke(tClientResponse);
                completeLoading();
            }
        };

        request = new HttpRequest<ClientResponse<ListResultWrapper<T>>>(url, listener);
        request.setJsonResolver(new JsonResolver<ClientResponse<ListResultWrapper<T>>>(typeReference));
        // The page number set here is overwritten in loadList before each send; the page size
        // stays as set here.
        request.setParam(requestConfiguration.getRequestPageNumberKey(), String.valueOf(nextPageNumber));
        request.setParam(requestConfiguration.getRequestPageSizeKey(), String.valueOf(Constants.DEFAULT_PAGE_SIZE));
    }

    @Override
    protected void extendListView() {
        enableShowDetail();
        // BOTH allows pull-down refresh and pull-up paging; completeInvoke narrows it to
        // PULL_FROM_START when every item is loaded.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Turns pull-up back on, since it may have been switched off after the last page.
                mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                nextPageNumber = 1;
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadList();
            }
        });
        // getLoadingLayoutProxy(false, true) selects only the bottom indicator, so these labels
        // change the load-more text and not the refresh text.
        mPullRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load_pull_label));
        mPullRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_load_release_label));
    }

    public void completeInvoke(ClientResponse<ListResultWrapper<T>> tClientResponse) {
        // Pages are appended to the adapter, so a missing adapter is an error.
        if(listAdapter == null){
            throw new RuntimeException("ListAdapter has not set.");
        }

        ListResultWrapper<T> tListResultWrapper = tClientResponse.getData();
        totalItemCount = tListResultWrapper.getTotalElements();
        TextView emptyTag = (TextView) findViewById(R.id.list_empty_item);
        // A server total of 0 shows the empty content; otherwise the label is cleared and the page
        // appended.
        if (totalItemCount == 0) {
            setEmptyContent(emptyTag);
        } else {
            emptyTag.setText("");
            List<T> entities = tListResultWrapper.getContent();
            // The page number advances only when the page brought items, so an empty page is
            // requested again on the next pull.
            if(entities != null && !entities.isEmpty()){
                listAdapter.appendDataCollection(entities);
                listAdapter.notifyDataSetChanged();

                nextPageNumber++;
            }
        }

        mPullRefreshGridView.onRefreshComplete();
        // Example: a total of 23 with page size 10; after pages 1, 2 and 3 the adapter holds 23
        // items, 23 >= 23, so only pull-down remains.
        if (listAdapter.getCount() >= totalItemCount){
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void loadList(){
        if(listener != null){
            listener.callHttpServiceDidStart();
        }
        // The page number is written just before each send, so one request object serves every
        // page.
        request.setParam(requestConfiguration.getRequestPageNumberKey(), String.valueOf(nextPageNumber));
        executeRequest(request);
    }

    protected void reload(){
        nextPageNumber = 1;
        super.reload();
    }

    /**
     * Left empty; a subclass overrides it to act on an item.
     */
    @Override
    protected void enterDetail(T item){

    }
}
