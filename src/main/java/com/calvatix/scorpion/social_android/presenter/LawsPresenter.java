/*
 * Loads the list of laws through ILawsBiz and passes it to view.showLaws when the result code is
 * 0. Any other result code and any Volley error produce no view callback, so the screen keeps
 * whatever it showed before.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvatix.scorpion.social_android.bean.LawsBean;
import com.calvatix.scorpion.social_android.biz.ILawsBiz;
import com.calvatix.scorpion.social_android.biz.impl.LawsBizImpl;
import com.calvatix.scorpion.social_android.view.ILawsView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.List;

public class LawsPresenter {

    private ILawsView view;
    private ILawsBiz biz;


    public LawsPresenter(ILawsView view) {
        this.view = view;
        this.biz = new LawsBizImpl();
    }

    public void loadLaws() {
        biz.getLawsList(new Response.Listener<ClientResponse<List<LawsBean>>>() {
            @Override
            public void onResponse(ClientResponse<List<LawsBean>> response) {
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<List<LawsBean>> response) {
                if (response.getResultCode() == 0) {
                    // The payload is handed over as-is, whether it is empty or null.
                    view.showLaws(response.getData());
                }
            }

        }, new Response.ErrorListener() {
            // The error listener has an empty body, so request failures are neither shown nor
            // logged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


}
