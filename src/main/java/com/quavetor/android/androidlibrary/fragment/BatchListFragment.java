/*
 * List fragment that fetches its items in pages over HTTP and appends each page to the adapter,
 * with pull-down to restart and pull-up for the next page. initRequest builds one request, POST
 * unless a method is given, and writes the page number and size as strings or as ints depending on
 * the configured page data type. Paging starts from the configured start index; completeInvoke
 * advances it after each page that brought items and turns pull-up off once the adapter count
 * reaches the server's total. For GET, loadList rebuilds the request so the parameters travel in
 * the query string and copies the headers across.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public abstract class BatchListFragment<T> extends ListFragment<T> {
    protected HttpRequest<ClientResponse<ListResultWrapper<T>>> request;
    private HttpServiceListener<ClientResponse<ListResultWrapper<T>>> listener;
    private RequestConfiguration requestConfiguration;

    /**
     * Page to request next; starts at the configured start index and is set back to it on refresh.
     */
    protected int nextPageNumber;
    /**
     * Number of items across all pages, as last reported by the server.
     */
    private double totalItemCount;

    public BatchListFragment(){
        // The shared configuration supplies the page parameter names, their data type and the
        // start index.
        requestConfiguration = RequestCenter.getRequestConfiguration();
    }

    @Override
    protected void initRequest(String url) {
        // Paged results need a type reference to parse the JSON, so the form without one is
        // rejected.
        throw new UnsupportedOperationException("Batch load does not supported as typeReference is not defined.");
    }

    protected void initRequest(String url, TypeReference<ClientResponse<ListResultWrapper<T>>> typeReference) {
        // Without an explicit method the list is fetched by POST.
        initRequest(HttpRequest.Method.POST, url, typeReference);
    }

    protected void initRequest(int method, String url, TypeReference<ClientResponse<ListResultWrapper<T>>> typeReference) {
        listener = new HttpServiceListener<ClientResponse<ListResultWrapper<T>>>() {
            @Override
            public void callHttpServiceDidStart() {
                TextView emptyTag = (TextView) findViewById(R.id.list_empty_item);
                emptyTag.setText(BatchListFragment.this.getResources().getString(R.string.common_label_loading));
                startLoading();
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String msg) {
                TextView emptyTag = (TextView) findViewById(R.id.list_empty_item);
                emptyTag.setText(msg);
                mPullRefreshListView.onRefreshComplete();
                failToLoad(msg);
            }

            @Override
            public void callHttpServiceDidDone(ClientResponse<ListResultWrapper<T>> tClientResponse) {
                completeInvoke(tClientResponse);
                completeLoading();
            }
        };

        // Paging restarts from the configured start index each time the request is built.
        nextPageNumber = requestConfiguration.getRequestPageStartIndexValue();
        // Kept on the fragment because loadList needs it to give a rebuilt GET request its JSON
        // resolver.
        this.typeReference = typeReference;
        request = new HttpRequest<ClientResponse<ListResultWrapper<T>>>(method, url, listener);
        request.setJsonResolver(new JsonResolver<ClientResponse<ListResultWrapper<T>>>(typeReference));

        // Parameters are written as strings when the configured page data type is String and as
        // ints otherwise; loadList repeats the same choice.
        if(String.class.equals(requestConfiguration.getRequestPageDataType())) {
            request.setParam(requestConfiguration.getRequestPageNumberKey(), String.valueOf(nextPageNumber));
            request.setParam(requestConfiguration.getRequestPageSizeKey(), String.valueOf(Constants.DEFAULT_PAGE_SIZE));
        }
        else{
            request.setParam(requestConfiguration.getRequestPageNumberKey(), nextPageNumber);
            request.setParam(requestConfiguration.getRequestPageSizeKey(), Constants.DEFAULT_PAGE_SIZE);
        }
    }

    @Override
    protected void extendListView() {
        enableShowDetail();
        // BOTH allows pull-down refresh and pull-up paging; completeInvoke narrows it to
        // PULL_FROM_START after the last page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Turns pull-up back on, since it may have been switched off after the last page.
                mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                nextPageNumber = requestConfiguration.getRequestPageStartIndexValue();
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList();
            }
        });
        // getLoadingLayoutProxy(false, true) selects only the bottom indicator, so these labels
        // change the load-more text.
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load_pull_label));
        mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_load_release_label));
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

        mPullRefreshListView.onRefreshComplete();
        // Example with page size 10 and a total of 15: after two pages the adapter holds 15 items,
        // 15 >= 15, so pull-up is switched off.
        if (listAdapter.getCount() >= totalItemCount){
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void loadList(){
        // The loading label is set before the network check, so it shows even when executeRequest
        // only toasts.
        if(listener != null){
            listener.callHttpServiceDidStart();
        }

        try {
            // Headers are read first so they can be copied onto a rebuilt GET request; Volley
            // declares getHeaders to throw AuthFailureError, hence the catch.
            Map<String, String> headers = request.getHeaders();
            // Same string-or-int choice as in initRequest, with the current page number.
            if(String.class.equals(requestConfiguration.getRequestPageDataType())) {
                request.setParam(requestConfiguration.getRequestPageNumberKey(), String.valueOf(nextPageNumber));
                request.setParam(requestConfiguration.getRequestPageSizeKey(), String.valueOf(Constants.DEFAULT_PAGE_SIZE));
            }
            else{
                request.setParam(requestConfiguration.getRequestPageNumberKey(), nextPageNumber);
                request.setParam(requestConfiguration.getRequestPageSizeKey(), Constants.DEFAULT_PAGE_SIZE);
            }
            // GET requests carry the parameters in the query string, so the request is rebuilt
            if(request.getMethod() == HttpRequest.Method.GET){
                String url = request.getUrl();
                // Any old query string is cut off so the previous page's parameters are not sent
                // twice; for example base?p=1&s=10 becomes base, then gets ?p=2&s=10 from the
                // current parameters.
                if(url.contains("?")){
                    url = url.substring(0, url.indexOf("?"));
                }
                // Replaces the request field; the rebuilt request keeps the parameters for the
                // next page's URL.
                Map<String, Object> parameters = request.getParameters();
                request = new HttpRequest<>(request.getMethod(), url + "?" + joinParams(parameters), listener);
                // The parameters are also set on the new request, so the next rebuild can read
                // them again.
                request.setParam(parameters);
                // Each rebuilt request needs its resolver again, made from the stored
                // typeReference.
                request.setJsonResolver(new JsonResolver<ClientResponse<ListResultWrapper<T>>>(typeReference));
                // Headers from the old request are copied onto the new one.
                for(Map.Entry<String, String> entry : headers.entrySet()){
                    request.putHeader(entry.getKey(), entry.getValue());
                }
            }
        } catch (AuthFailureError e) {
            // On AuthFailureError the trace is printed and the request is sent unchanged.
            e.printStackTrace();
        }
        executeRequest(request);
    }

    /**
     * Builds key=value pairs joined by '&', both sides URL-encoded as UTF-8, in the map's
     * iteration order; for example page=2 and size=10 give page=2&size=10.
     */
    private String joinParams(Map<String, Object> params){
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                builder.append('=');
                builder.append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                builder.append('&');
            }

            // Drops the '&' written after the last pair.
            if (builder.lastIndexOf("&") == builder.length() - 1) {
                builder.deleteCharAt(builder.length() - 1);
            }

            return builder.toString();
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: utf-8", e);
        }
    }

    public void reload(){
        // Resets paging to the start index before the parent reload runs.
        nextPageNumber = requestConfiguration.getRequestPageStartIndexValue();
        super.reload();
    }

    @Override
    protected void enterDetail(T item){

    }
}
