/*
 * Record screen contract: receives summary totals keyed by string, pay records and grant records,
 * plus errors, and supplies a context.
 */
package com.calvatix.scorpion.social_android.view;

import android.content.Context;

import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;

import java.util.List;
import java.util.Map;

public interface IRecordView {

    void showSummary(Map<String, String> totals);

    void showPayRecords(List<UserPayPension> records);

    void showGrantRecords(List<GrantBean> records);

    void showError(String errorMsg);

    Context getContext();
}
