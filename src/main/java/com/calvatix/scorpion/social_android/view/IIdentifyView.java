package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.UserImageBean;

/**
 * Identity screen: shows the user's image, supplies the ID number whose image is asked for and
 * shows errors.
 */
public interface IIdentifyView {

    void showImage(UserImageBean userImageBean);

    String getIdNumber();

    void showError(String errorMsg);
}
