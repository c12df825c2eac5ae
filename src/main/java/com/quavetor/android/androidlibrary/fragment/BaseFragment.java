/*
 * Base fragment that ties view creation, a delayed first load, request lifetime and back
 * navigation together. onCreateView asks the subclass for the root view and falls back to the host
 * activity as context. The first onStart builds the views and posts initData half a second later;
 * later starts reload only when refreshPromptly was set. Requests are queued in RequestCenter
 * tagged with this fragment, so onStop cancels them, and back presses go to the attached
 * FragmentNavigator.
 */
package com.quavetor.android.androidlibrary.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetor.android.androidlibrary.listener.BackPressedHandler;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

public abstract class BaseFragment extends Fragment implements BackPressedHandler {
    protected View rootView;
    protected Context context;
    protected boolean refreshPromptly;
    private boolean initialized;
    protected FragmentNavigator fragmentNavigator;

    public BaseFragment(){
        this(false);
    }

    public BaseFragment(boolean refreshWhenReturn){
        this(null, refreshWhenReturn);
    }

    public BaseFragment(Context context){
        this(context, false);
    }

    /**
     * A null context here is filled in with the host activity once onCreateView runs.
     */
    public BaseFragment(Context context, boolean refreshWhenReturn){
        this.context = context;
        this.refreshPromptly = refreshWhenReturn;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is passed as false because the framework adds the returned view to the
        // container itself.
        rootView = createRootView(inflater, container, savedInstanceState,false);
        if(context == null){
            context = getActivity();
        }
        return rootView;
    }

    @Nullable
    @Override
    public View getView() {
        // Returns the view kept from createRootView, which findViewById and subclasses also use.
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!initialized){
            initFragmentView();
            // initData is posted on the root view, so it runs on the UI thread 500 ms later, after
            // initFragmentView has set up the views.
            rootView.postDelayed(new Runnable() {
                public void run() {
                    initData();
                }
            }, 500);

            // The flag stays set for the fragment's lifetime, so initFragmentView runs once even
            // across stop and start.
            initialized = true;
        }
        else{
            if(refreshPromptly){
                initData();
            }
        }
    }

    protected void initFragmentView(){}

    protected void initData(){}

    protected abstract View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, boolean attachToRoot);

    protected View findViewById(int viewId){
        return rootView.findViewById(viewId);
    }

    public FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    public void setFragmentNavigator(FragmentNavigator fragmentNavigator) {
        this.fragmentNavigator = fragmentNavigator;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the same tag that executeRequest queues with, this fragment, so its pending
        // requests are dropped when it stops.
        RequestCenter.cancelAll(this);
    }

    protected void executeRequest(Request<?> request){
        int netType = AndroidNetworkUtility.getNetType(context);
        // UNCONNECTED means no network is available
        if(netType == AndroidNetworkUtility.UNCONNECTED){
            Toast.makeText(context, "请打开网络!", Toast.LENGTH_LONG).show();
        }
        else{
            RequestCenter.addRequest(request, this);
        }
    }

    /**
     * Each call returns a new listener that shows the Volley error message as a long toast.
     */
    protected Response.ErrorListener errorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when no navigator is set or its stack is empty, leaving the back press to
        // the caller.
        return fragmentNavigator != null ? fragmentNavigator.popFragment() : false;
    }

    public void setFragmentActivity(Activity context){
        this.context = context;
    }

    @Override
    public void onDestroy() {
        System.out.println("===========destory=========" + this);
        super.onDestroy();
    }

    public void closeSoftInputMethod(View view) {
        // The view supplies the window token for hiding the keyboard; a null view does nothing.
        if (view != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }
}
