/*
 * Screen contract that receives a list of laws to display.
 */
package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.LawsBean;

import java.util.List;

public interface ILawsView {

    void showLaws(List<LawsBean> laws);

}
