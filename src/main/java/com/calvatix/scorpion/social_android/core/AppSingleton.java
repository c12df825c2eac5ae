/*
 * Holds the app-wide session state in one eagerly created instance. This covers the token and id
 * number that the request builders attach to calls, the login flag, the user's base and social
 * card info, and a list of selected items. The private constructor and static field mean every
 * caller of getInstance shares the same object. Values live only in memory and start unset.
 */
package com.calvatix.scorpion.social_android.core;

import com.calvatix.scorpion.social_android.bean.AccountInfoBean;
import com.calvatix.scorpion.social_android.bean.SocialCardInfo;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.bean.UserBean;

import java.util.List;

public class AppSingleton {
    private String idNumber;

    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy check.
     */
    private static AppSingleton instance = new AppSingleton();
    private AccountInfoBean accountInfo;
    private String token;
    /**
     * Boxed Boolean that starts at false; setLoggedIn accepts null, after which getLoggedIn
     * returns null and auto-unboxing that result would throw.
     */
    private Boolean loggedIn = false;
    private int userId;
    private UserBean user;
    private List<String> selectedItems;

    private SocialCardInfo socialCardInfo;

    private UserBaseInfo userBaseInfo;

    public UserBaseInfo getUserBaseInfo() {
        return userBaseInfo;
    }

    public void setUserBaseInfo(UserBaseInfo userBaseInfo) {
        this.userBaseInfo = userBaseInfo;
    }

    private AppSingleton() {

    }

    public static AppSingleton getInstance() {
        return instance;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setAccountInfo(AccountInfoBean accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public Boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(Boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public SocialCardInfo getSocialCardInfo() {
        return socialCardInfo;
    }

    public void setSocialCardInfo(SocialCardInfo socialCardInfo) {
        this.socialCardInfo = socialCardInfo;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }
}
