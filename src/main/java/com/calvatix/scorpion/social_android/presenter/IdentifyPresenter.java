/*
 * Fetches the user's stored image for a given year and month through IIdentifyBiz and shows it on
 * the view. A successful reply without data shows a fixed not-found text. A failed result code
 * shows the server's message. A null reply and a transport failure share one fixed failure text.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.biz.IIdentifyBiz;
import com.calvatix.scorpion.social_android.biz.impl.IdentifyBizImpl;
import com.calvatix.scorpion.social_android.view.IIdentifyView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class IdentifyPresenter {

    private IIdentifyView view;
    private IIdentifyBiz biz;

    public IdentifyPresenter(IIdentifyView view) {
        this.view = view;
        this.biz = new IdentifyBizImpl();
    }

    /**
     * The year and month come from the caller and are passed through unchanged. The ID number
     * comes from the view's getIdNumber.
     */
    public void loadLastMonthImage(String year, String month) {
        // The request combines the caller's year and month strings with the ID number read from
        // the view at call time.
        biz.getImageByDate(year, month, view.getIdNumber(), new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<UserImageBean> response) {
                // The reply is checked for null before use, which is handled by the else branch
                // below.
                if (response != null) {
                    if (response.getResultCode() == 0) {
                        // Result code 0 with no payload means no image exists for that month, and
                        // this is shown as an error, not as an empty image.
                        if (response.getData() == null) {
                            view.showError("未找到上月图片");
                        } else {
                            view.showImage(response.getData());
                        }
                    } else {
                        // The server's message is shown verbatim and also logged.
                        view.showError(response.getMessage());
                        LogUtility.e("获取图片失败:" + response.getMessage());
                    }
                } else {
                    view.showError("图片获取失败");
                    LogUtility.e("获取图片失败: clientResponse为空");
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                view.showError("图片获取失败");
                LogUtility.e("获取图片失败:" + message);
            }
        });
    }
}
