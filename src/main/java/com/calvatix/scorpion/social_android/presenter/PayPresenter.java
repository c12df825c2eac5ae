/*
 * Loads payment amount options and shows them as a list of strings. One method filters by pay type
 * alone, the other by pay type, isDb flag and target ID number. Both share the same reply
 * handling: on result code 0 each PayCategory's money value becomes one string, kept in order, and
 * otherwise the server message goes to showError. Volley errors show a fixed retry text and log
 * the error message.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.calvatix.scorpion.social_android.biz.IPayBiz;
import com.calvatix.scorpion.social_android.biz.impl.PayBizImpl;
import com.calvatix.scorpion.social_android.view.IPayView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter {

    private IPayView view;
    private IPayBiz biz;

    public PayPresenter(IPayView view) {
        this.view = view;
        this.biz = new PayBizImpl();
    }

    public void loadPayCategories() {
        // The pay type is passed here as the view returns it, while loadFilteredPayCategories
        // converts it with String.valueOf first.
        biz.getPayCategories(view.getPayType(), new Response.Listener<ClientResponse<List<PayCategory>>>() {
            @Override
            public void onResponse(ClientResponse<List<PayCategory>> response) {
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<List<PayCategory>> response) {
                if (response.getResultCode() == 0) {
                    List<PayCategory> payCategories = response.getData();
                    // Only the amounts are kept, and every other PayCategory field is dropped. For
                    // example, categories with money 100 and 200 give the list "100", "200".
                    List<String> payList = new ArrayList<>();
                    // The payload is used without a null check once the result code is 0.
                    for (int i = 0; i < payCategories.size(); i++) {
                        payList.add(String.valueOf(payCategories.get(i).getMoney()));
                    }
                    view.showPayList(payList);
                } else {
                    // The server message is shown as-is.
                    view.showError(response.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error shows a fixed retry text, and the Volley message is logged.
                view.showError("网络请求错误，请稍后重试");
                LogUtility.e(volleyError.getMessage());

            }
        });
    }

    public void loadFilteredPayCategories() {
        // Filters by the pay type, isDb flag and payer's ID number from the view. The result
        // handling is the same as in loadPayCategories.
        biz.getPayCategoriesByUser(String.valueOf(view.getPayType()), view.getIsDb(), view
                .getToIdNumber(), new Response.Listener<ClientResponse<List<PayCategory>>>() {
            @Override
            public void onResponse(ClientResponse<List<PayCategory>> response) {
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<List<PayCategory>> response) {
                if (response.getResultCode() == 0) {
                    List<PayCategory> payCategories = response.getData();
                    List<String> payList = new ArrayList<>();
                    // Same conversion as in loadPayCategories, so any change to the list format
                    // has to be made in both places.
                    for (int i = 0; i < payCategories.size(); i++) {
                        payList.add(String.valueOf(payCategories.get(i).getMoney()));
                    }
                    view.showPayList(payList);
                } else {
                    view.showError(response.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Error handling matches loadPayCategories, showing the same fixed text and
                // logging the Volley message.
                view.showError("网络请求错误，请稍后重试");
                LogUtility.e(volleyError.getMessage());

            }

        });
    }

}
