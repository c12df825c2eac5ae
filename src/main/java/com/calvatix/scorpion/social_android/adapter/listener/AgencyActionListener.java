/*
 * Callback that hands a selected AgencyProcessBean to whoever registered it.
 */
package com.calvatix.scorpion.social_android.adapter.listener;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

public interface AgencyActionListener {
    void onProcessSelected(AgencyProcessBean process);
}
