/*
 * Callback that receives the list item whose delete button was tapped.
 */
package com.calvatix.scorpion.social_android.adapter.listener;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

public interface DeleteActionListener {
    void onDeleteAction(AgencyProcessBean mAgencyProcessBean);
}
