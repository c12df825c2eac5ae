/*
 * Abstract fragment that loads a list of T with one HTTP request and shows it in a pull-to-refresh
 * list view. initFragmentView runs initView, the list wiring, extendListView and initCondition in
 * that order. initRequest must run before loadList or reload, because both use the request it
 * builds. The request's listener reports start, failure and success through the shared empty view,
 * fills the adapter in completeInvoke and calls the subclass hooks. Pulling the list down clears
 * it and runs the same request again.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.fasterxml.jackson.core.type.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.adapter.UniversalListAdapter;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class ListFragment<T> extends BaseFragment
{

    protected PullToRefreshListView mPullRefreshListView;

    /**
     * Must be set before initListView runs, so in initView at the latest; the list binds this
     * reference once.
     */
    protected UniversalListAdapter<T> listAdapter;

    /**
     * Null until initRequest; loadList then skips the start callback.
     */
    private HttpServiceListener<ClientResponse<List<T>>> listener;

    protected HttpRequest<ClientResponse<List<T>>> request;

    protected TypeReference typeReference;

    @Override
    protected View createRootView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean attachToRoot
    )
    {
        // attachToRoot is ignored; false keeps the layout from being added to container here.
        return inflater.inflate(R.layout.layout_refresh_load_list_view, container, false);
    }

    @Override
    protected void initFragmentView()
    {
        // initView comes first so that listAdapter can be set before it is bound to the list.
        initView();
        initListView();
        extendListView();
        initCondition();
    }

    protected abstract void initView();

    protected abstract void initCondition();

    /**
     * Creates the listener and the request, which loadList and reload later read; calling it again
     * replaces both.
     */
    protected void initRequest(String url)
    {
        listener = new HttpServiceListener<ClientResponse<List<T>>>()
        {
            @Override
            public void callHttpServiceDidStart()
            {
            	((TextView) findViewById(R.id.list_empty_item)).setText(getResources().getString(R.string.common_label_loading));
                startLoading();
            }

            // Shows the message in the empty view, stops the refresh spinner, then lets the
            // subclass react.
            @Override
            public void callHttpServiceDidFail(Integer errorCode, String message)
            {
            	((TextView) findViewById(R.id.list_empty_item)).setText(message);
                mPullRefreshListView.onRefreshComplete();
                failToLoad(message);
            }

            @Override
            public void callHttpServiceDidDone(ClientResponse<List<T>> clientResponse)
            {
                // Fills the adapter before completeLoading runs, so the hook sees the new rows.
                completeInvoke(clientResponse.getData());
                completeLoading();
            }
        };

        request = new HttpRequest<ClientResponse<List<T>>>(url, listener);

    }

	/**
	 * Call this only if enterDetail is overridden, because its default throws on the first tap.
	 */
	protected void enableShowDetail() {
		this.mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The item comes from the list's adapter at the tapped position and is
						// cast to T without a check.
						T item = (T) parent.getItemAtPosition(position);
						enterDetail(item);
					}
				});
	}

	protected void enterDetail(T item) {

		throw new RuntimeException("Subclass must implement this method if want to showh detail information for a row!");
	}

    protected void extendListView()
    {

    }

    private void initListView()
    {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // Refresh starts only when the user pulls from the top of the list.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Date and time of the refresh in abbreviated form, shown in the pull header.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                reload();
            }

        });

        ListView list = mPullRefreshListView.getRefreshableView();

        list.setAdapter(listAdapter);

        TextView emptyView = (TextView) findViewById(R.id.list_empty_item);
        // The list shows this TextView only while the adapter is empty; the callbacks reuse it for
        // loading, error and no-data text.
        mPullRefreshListView.setEmptyView(emptyView);

    }

	protected void setEmptyContent(TextView emptyView) {
		emptyView.setText(getResources().getString(R.string.common_no_data));
	}
	
	/**
	 * Public, so callers outside the fragment can force a fresh load.
	 */
	public void reload() {
        // The adapter is cleared before the request goes out, so the loading text shows in place
        // of stale rows.
        listAdapter.emptyDataCollection();
        listAdapter.notifyDataSetChanged();
        loadList();
    }

	protected void loadList() {
        if (listener != null)
        {
            listener.callHttpServiceDidStart();
        }

        String body;
        try
        {
            // UTF-8 decoding serves only the debug log; failures are printed and the request still
            // executes.
            body = new String(request.getBody(), "utf-8");
            Log.d("HttpRequest", body);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (AuthFailureError e)
        {
            e.printStackTrace();
        }

        executeRequest(request);
    }

    /**
     * A non-empty list replaces the adapter contents, so repeated loads do not stack up
     * duplicates. A null or empty list only sets the no-data text.
     */
    public void completeInvoke(List<T> dataCollection)
    {
        if (this.listAdapter == null)
        {
            throw new RuntimeException("ListAdapter has not set.");
        }
        TextView emptyView = (TextView) findViewById(R.id.list_empty_item);
        if (dataCollection == null || dataCollection.isEmpty())
        {
            setEmptyContent(emptyView);
        }
        else
        {
            emptyView.setText("");
            listAdapter.emptyDataCollection();
            listAdapter.appendDataCollection(dataCollection);
            listAdapter.notifyDataSetChanged();
        }

        // Runs in both branches, so the refresh spinner always stops here.
        mPullRefreshListView.onRefreshComplete();
    }
	
	protected void startLoading() {
		
	}
	
	protected void completeLoading() {
		
	}
	
	protected void failToLoad(String message) {
		
	}
}
