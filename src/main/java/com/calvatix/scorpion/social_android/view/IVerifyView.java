/*
 * Verification screen contract: supplies a context and ID number, and is told when verification
 * starts, its response map, a status code and errors.
 */
package com.calvatix.scorpion.social_android.view;

import android.content.Context;

import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.Map;

public interface IVerifyView {

    void onVerifyResult(ClientResponse<Map<String, Object>> response);

    void onVerifyStart();

    void showError(String errorMsg);

    void showStatus(Integer status);

    void hideLoading();

    Context getContext();

    String getIdNumber();
}
