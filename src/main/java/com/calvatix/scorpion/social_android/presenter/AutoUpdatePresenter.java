/*
 * Asks the server for a newer version through IAutoUpdateBiz.checkUpdate with a pair of Volley
 * listeners, and treats the reply string as a download address. A non-blank address is offered
 * through view.offerUpdate, and anything else calls onNoUpdate. Request errors are only logged, so
 * the view gets no callback when the check fails.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvatix.scorpion.social_android.biz.IAutoUpdateBiz;
import com.calvatix.scorpion.social_android.biz.impl.AutoUpdateBizImpl;
import com.calvatix.scorpion.social_android.view.IAutoUpdateView;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import org.apache.commons.lang3.StringUtils;

public class AutoUpdatePresenter {

    private IAutoUpdateView view;
    private IAutoUpdateBiz biz;

    public AutoUpdatePresenter(IAutoUpdateView view) {
        this.view = view;
        this.biz = new AutoUpdateBizImpl();
    }

    public void checkUpdate() {
        // The view's context is passed down to the biz layer together with both listeners.
        biz.checkUpdate(view.getViewContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String downloadUrl) {
                handleResponse(downloadUrl);
            }

            public void handleResponse(String downloadUrl) {
                // A non-blank reply is the new version's download address, which is offered to the
                // user. A null, empty or whitespace-only reply means there is no update.
                if (StringUtils.isNotBlank(downloadUrl)) {
                    view.offerUpdate(downloadUrl);
                } else {
                    view.onNoUpdate();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The null check keeps getMessage from being called on a missing error object, and
                // a separate line is logged in that case.
                if (volleyError != null) {
                    LogUtility.e("请求更新失败!" + volleyError.getMessage());
                } else {
                    LogUtility.e("volleyError == null!");
                }
            }
        });
    }

}
