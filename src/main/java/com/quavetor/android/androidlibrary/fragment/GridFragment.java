/*
 * Abstract fragment that loads a list of T with one HTTP request and shows it in a pull-to-refresh
 * grid. initFragmentView runs four setup steps in a fixed order: the subclass's initView, then the
 * grid wiring, then extendListView, then initCondition. initRequest builds the listener and
 * request that loadList and reload later run. The listener's callbacks write status text into the
 * empty view, fill the adapter through completeInvoke and call the startLoading, completeLoading
 * and failToLoad hooks. Pulling down the grid clears the adapter and runs the same request again.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quavetor.android.androidlibrary.R;
import com.quavetor.android.androidlibrary.adapter.UniversalListAdapter;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class GridFragment<T> extends BaseFragment
{

    /**
     * Set in initListView; it is null until initFragmentView has run.
     */
    protected PullToRefreshGridView mPullRefreshGridView;

    /**
     * Must be assigned before initListView binds it, so in the constructor or in initView;
     * completeInvoke throws if it is still null.
     */
    protected UniversalListAdapter<T> listAdapter;

    /**
     * Stays null until initRequest runs; loadList skips the start callback in that case.
     */
    private HttpServiceListener<ClientResponse<List<T>>> listener;

    /**
     * Built by initRequest with the target url; loadList logs its body and executes it.
     */
    protected HttpRequest<ClientResponse<List<T>>> request;

    public GridFragment()
    {
        super();
    }

    public GridFragment(boolean refreshWhenReturn)
    {
        super(refreshWhenReturn);
    }

    @Override
    protected View createRootView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean attachToRoot
    )
    {
        // Passes false instead of attachToRoot, so the inflated layout is not added to container
        // here.
        return inflater.inflate(R.layout.layout_refresh_load_grid_view, container, false);
    }

    @Override
    protected void initFragmentView()
    {
        // initView runs first so that listAdapter can be set before initListView binds it to the
        // grid.
        initView();
        initListView();
        extendListView();
        // Runs last, after the grid, refresh listener and empty view are in place.
        initCondition();
    }

    protected abstract void initView();

    protected abstract void initCondition();

    /**
     * Must be called before loadList or reload, which read request directly.
     */
    protected void initRequest(String url)
    {
        listener = new HttpServiceListener<ClientResponse<List<T>>>()
        {
            // The empty view is only visible while the adapter is empty, so this loading text
            // appears during a reload.
            @Override
            public void callHttpServiceDidStart()
            {
            	((TextView) findViewById(R.id.list_empty_item)).setText(getResources().getString(R.string.common_label_loading));
                startLoading();
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String message)
            {
            	((TextView) findViewById(R.id.list_empty_item)).setText(message);
                mPullRefreshGridView.onRefreshComplete();
                failToLoad(message);
            }

            @Override
            public void callHttpServiceDidDone(ClientResponse<List<T>> clientResponse)
            {
                // Fills the adapter before completeLoading, so the hook sees the new items.
                completeInvoke(clientResponse.getData());
                completeLoading();
            }
        };

        request = new HttpRequest<ClientResponse<List<T>>>(url, listener);

    }

	/**
	 * Opt-in row taps; a subclass that calls this must override enterDetail, because the default
	 * throws.
	 */
	protected void enableShowDetail() {
		this.mPullRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

        // Only a pull from the top starts a refresh; there is no load-more gesture at the bottom.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Current date and time in abbreviated form, shown as the last-updated label of
                // the pull header.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                reload();
            }

        });

        // Binds whatever listAdapter holds at this moment; assigning the field later does not
        // rebind the grid.
        mPullRefreshGridView.getRefreshableView().setAdapter(listAdapter);

        TextView emptyView = (TextView) findViewById(R.id.list_empty_item);
        // From here on the grid shows this TextView while the adapter is empty, which is why the
        // request callbacks write their status into it.
        mPullRefreshGridView.setEmptyView(emptyView);

    }

	/**
	 * Overridable text for a response with no items.
	 */
	protected void setEmptyContent(TextView emptyView) {
		emptyView.setText(getResources().getString(R.string.common_no_data));
	}

	protected void reload() {
        // Clearing first makes the empty view, with the loading text, visible while the request is
        // in flight.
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
            // Decodes the body only for the debug log; both exceptions are printed and swallowed,
            // so the request still runs.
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
     * Replaces rather than appends: an adapter holding 3 items that gets a list of 5 ends up with
     * those 5. A null or empty list leaves the adapter untouched and puts the no-data text in the
     * empty view.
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

        // Reached in both branches, so the pull-to-refresh spinner always stops once data arrives.
        mPullRefreshGridView.onRefreshComplete();
    }
	
	protected void startLoading() {
		
	}
	
	protected void completeLoading() {
		
	}
	
	protected void failToLoad(String message) {
		
	}
}
