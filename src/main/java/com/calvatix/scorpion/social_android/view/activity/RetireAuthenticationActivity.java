/*
 * Lets a user, or someone acting for the person in a passed-in agency or enterprise account,
 * submit this month's authentication photo and follow its review status. onCreate registers a
 * local "image_upload" receiver, builds the views with a progress dialog already showing, then
 * fetches the stored photo and status, which set the hint texts and whether the retake and confirm
 * buttons show. Retake asks the server for an optional spot-check prompt and then opens the
 * camera, and onActivityResult compresses the shot into photoBitmap. Confirm saves that bitmap and
 * passes the file to BackGroundUploadService, whose broadcast shows the result dialog and
 * re-enables confirm.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.coine.summer.water_mark_camera.CameraUtil;
import com.coine.summer.water_mark_camera.ImageTools;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.EnterpriseFlexibleInsuranceAccount;
import com.calvatix.scorpion.social_android.bean.SpotCheckBean;
import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.service.BackGroundUploadService;
import com.calvatix.scorpion.social_android.util.TimerCount;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import id.zelory.compressor.Compressor;

import java.io.File;

public class RetireAuthenticationActivity extends Base3Activity {

    private final static Integer ONE = 1;
    private AppCompatImageView tokenPhotoView;
    private Button confirmPhotoButton;
    private Button retakePhotoButton;
    /**
     * Holds the compressed camera shot between onActivityResult and the confirm click. It is
     * recycled on retake and right after saving, so confirm treats a recycled bitmap as having no
     * usable photo.
     */
    private Bitmap photoBitmap;
    private LinearLayout successHintLayout;
    /**
     * Camera prompt text, assigned only when the server says a spot check is needed. Otherwise it
     * keeps its previous value, which is null before the first spot check.
     */
    private String spotCheckText;
    private AppCompatTextView hintFirstText;
    private AppCompatTextView hintSecondText;
    private AppCompatTextView hintThirdText;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    /**
     * When either this or agencyBean is present, every request and the upload intent carry isDb=1
     * and that person's id number. agencyBean is checked first everywhere, so it wins if both are
     * set.
     */
    private EnterpriseFlexibleInsuranceAccount enterpriseAccount;
    private AgencyProcessBean agencyBean;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    UploadBroadcast uploadReceiver;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certigication);
        // Extras are read before initViews and loadUserImage because the request URL and the later
        // upload intent both depend on them.
        if (getIntent() != null) {
            agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");
            enterpriseAccount = (EnterpriseFlexibleInsuranceAccount) getIntent().getSerializableExtra("enterpriseAccount");
        }
        uploadReceiver = new UploadBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("image_upload");
        // Registering here, before any upload can start, means the completion broadcast is
        // received for as long as this activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
        // Uses the "title" extra only when it is non-null and non-empty; otherwise the default
        // title is shown.
        configureTitleBar(!TextUtils.isEmpty(getIntent().getStringExtra("title"))?getIntent().getStringExtra("title"):"待遇审报", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initViews must run before loadUserImage, because the response handlers use
        // refreshLayout, progressDialog and the hint views assigned there.
        initViews();
        loadUserImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this unregister, a late upload broadcast would try to build a dialog on a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }


    /**
     * GETs this month's photo record, with the token in the query string and the isDb and
     * toIdNumber pair appended for the agency or enterprise case. It runs once from onCreate and
     * again on each pull-to-refresh, and all its callbacks end by dismissing the progress dialog.
     */
    private void loadUserImage() {
        String url = "https://service.example/api/userImage/getUserImage?token=" + AppSingleton.getInstance().getToken();
        if (agencyBean != null) {
            url += "&isDb=1&toIdNumber=" + agencyBean.getIdNumber();
        } else if (enterpriseAccount != null) {
            url += "&isDb=1&toIdNumber=" + enterpriseAccount.getIdNumber();
        }
        HttpRequest<ClientResponse<UserImageBean>> request = new HttpRequest<>(HttpRequest.Method.GET, url, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                handleUserImageResponse((ClientResponse<UserImageBean>) data);
            }

            private void handleUserImageResponse(ClientResponse<UserImageBean> response) {
                // Stops the refresh spinner whether this call came from onCreate or from a swipe.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (response.getResultCode() != 0) {
                    // This exact server message marks a rejected token, which is handled as a
                    // duplicate login instead of a plain error alert.
                    if (response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(RetireAuthenticationActivity.this);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        DialogUtility.alert(RetireAuthenticationActivity.this, response.getMessage());
                    }
                } else {
                    // Null data means nothing was photographed this month, so only the "not yet
                    // photographed" hint changes. The buttons keep their layout-default
                    // visibility.
                    if (response.getData() == null) {
                        progressDialog.dismiss();
                        hintFirstText.setText("您本月还");
                        hintSecondText.setText("未拍照");
                        hintThirdText.setText("哦，请抓紧时间提交照片");
                        successHintLayout.setVisibility(View.VISIBLE);
                    } else {
                        String status = response.getData().getStatus();
                        String url = response.getData().getImageurl();
                        // On success the progress dialog is dismissed only after Picasso has
                        // loaded the image, so it stays up during the download.
                        Picasso.with(RetireAuthenticationActivity.this).load(url).into(tokenPhotoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(RetireAuthenticationActivity.this, "对不起，加载图片失败", Toast.LENGTH_SHORT).show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });

                        // Only the passed status hides both buttons. A null, failed, pending or
                        // unrecognised status keeps them visible so the user can resubmit.
                        if (status != null && status.equals("验证通过")) {
                            retakePhotoButton.setVisibility(View.GONE);
                            confirmPhotoButton.setVisibility(View.GONE);
                        } else {
                            retakePhotoButton.setVisibility(View.VISIBLE);
                            confirmPhotoButton.setVisibility(View.VISIBLE);
                        }

                        // Maps status to hint text. Null means not photographed, passed means
                        // already authenticated, and failed means retake. Pending changes only the
                        // first line, so the second and third keep whatever they held before. An
                        // unrecognised status leaves all three lines unchanged.
                        if(status==null){
                            hintFirstText.setText("您本月还");
                            hintSecondText.setText("未拍照");
                            hintThirdText.setText("哦，请抓紧时间提交照片");
                        }else if (status.equals("验证通过")) {
                            hintFirstText.setText("您本月已经");
                            hintSecondText.setText("认证通过");
                            hintThirdText.setText("了，不用再提交照片了哦！");
                        } else if (status.equals("验证不通过")) {
                            hintFirstText.setText("有点不妙,您上次拍照");
                            hintSecondText.setText("未认证通过，");
                            hintThirdText.setText("不过不用担心，重新拍照并提交就好了！");
                        } else if (status.equals("待验证")) {
                            hintFirstText.setText("后台正在玩命审核，请您耐心等一等。。。");
                        }
                        successHintLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String errorMsg) {
                // The failure path also stops the spinner and dismisses the dialog, so neither is
                // left spinning after a network error.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                LogUtility.e("获取用户头像失败" + errorMsg);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtility.alert(RetireAuthenticationActivity.this, "对不起，网络请求错误");
            }
        });
        JsonResolver<ClientResponse<UserImageBean>> resolver = new JsonResolver<>(new TypeReference<ClientResponse<UserImageBean>>() {
        });
        request.setJsonResolver(resolver);
        RequestCenter.addRequest(request, "loadUserAvadar");
    }

    private void initViews() {
        // Shown at once and dismissed by whichever loadUserImage callback finishes first.
        progressDialog = DialogUtility.createProgressDialog(this, "正在处理...");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        successHintLayout = (LinearLayout) findViewById(R.id.auth_success_hint);
        hintFirstText = (AppCompatTextView) findViewById(R.id.auth_success_hint_fir);
        hintSecondText = (AppCompatTextView) findViewById(R.id.auth_success_hint_sec);
        hintThirdText = (AppCompatTextView) findViewById(R.id.auth_success_hint_thi);
        tokenPhotoView = (AppCompatImageView) findViewById(R.id.token_photo);

        retakePhotoButton = (Button) findViewById(R.id.action_retake_photo);
        confirmPhotoButton = (Button) findViewById(R.id.action_confirm_photo);


        retakePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recycling the previous shot here means that, until onActivityResult supplies a
                // new bitmap, a confirm click falls into the recycled branch and uploads nothing.
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                }
                // Retake stays disabled while the spot-check request is pending. It is re-enabled
                // on a server error, a network failure or when offline, but not when the camera
                // opens.
                retakePhotoButton.setBackgroundResource(R.drawable.bg_corner_button_passive);
                retakePhotoButton.setClickable(false);

                checkSpotCheck();
            }
        });
        confirmPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because && binds tighter than ||, upload is allowed either when the user's base
                // info is valid with level "1", or when agencyBean is set on its own. An
                // enterpriseAccount alone does not pass this check.
                if (!(AppSingleton.getInstance().getUserBaseInfo() != null
                        && AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild()
                        && AppSingleton.getInstance().getUserBaseInfo().getYanglao_userLevel().equals("1")
                        || agencyBean != null)) {
                    Toast.makeText(RetireAuthenticationActivity.this, "暂不能上传，请检查您的账户类型", Toast.LENGTH_SHORT).show();
                } else if (photoBitmap == null) {
                    DialogUtility.alert(RetireAuthenticationActivity.this, "请先拍照");
                } else if (photoBitmap.isRecycled()) {  //这里理论上不会出现bitmap已经recycler的情况,这里只是以防万一加了一个case
                } else {    //此时photoBitmap还没什么问题,那暂且将photoBitmap存在本地uri为字符串filePath的路径下
                    File appImageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // A fixed file name, so each confirm overwrites the previously saved photo.
                    // The service receives the path returned by saveBitmap, not filePath.
                    String filePath = appImageDir.getPath() + "/userAuthImage.JPG";
                    String uri = ImageTools.saveBitmap(filePath, null, photoBitmap);

                    // Recycled right after saving, so a second confirm without retaking finds a
                    // recycled bitmap and does nothing.
                    photoBitmap.recycle();
                    // The service intent carries the same token and isDb/toIdNumber pairing as the
                    // HTTP calls, plus the saved image path.
                    Intent intent = new Intent(RetireAuthenticationActivity.this, BackGroundUploadService.class);
                    if (agencyBean != null) {
                        intent.putExtra("isDb", "1");
                        intent.putExtra("toIdNumber", agencyBean.getIdNumber());
                    } else if (enterpriseAccount != null) {
                        intent.putExtra("isDb", "1");
                        intent.putExtra("toIdNumber", enterpriseAccount.getIdNumber());
                    }
                    intent.putExtra("token", AppSingleton.getInstance().getToken());
                    intent.putExtra("imagePath", uri);
                    startService(intent);
                    DialogUtility.alert(RetireAuthenticationActivity.this, "您拍摄的照片正在后台上传，请勿退出程序");
                    DialogUtility.setDelayClose(0, 2000);
                    // Confirm stays disabled until UploadBroadcast reports a result and re-enables
                    // it.
                    confirmPhotoButton.setBackgroundResource(R.drawable.bg_corner_button_passive);
                    confirmPhotoButton.setClickable(false);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.auth_state_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorGreen, R.color.colorOrange, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when the user is logged in. Otherwise the spinner is stopped at
                // once so it does not hang.
                if (AppSingleton.getInstance().getLoggedIn()) {
                    loadUserImage();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        final ScrollView scrollView = (ScrollView) findViewById(R.id.auth_scroller);
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshLayout != null) {
                        // Pull-to-refresh is enabled only when the scroll view sits at the very
                        // top, so scrolling back up through the content does not trigger a reload.
                        refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                    }
                }
            });
        }

    }

    private void openCamera() {
        // onActivityResult handles request code 0 as this camera's result.
        CameraUtil.getInstance().camera(this, null, spotCheckText, true);
    }

    /**
     * 查询是否需要抽查（获取拍摄提示文字），然后打开相机
     */
    private void checkSpotCheck() {
        // Every path below dismisses this dialog: success, server error, network failure and
        // offline.
        progressDialog.show();
        HttpRequest<ClientResponse<SpotCheckBean>> request = new HttpRequest<>("https://service.example/api/userImage/isNeedSpotCheck", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                handleSpotCheckResponse((ClientResponse<SpotCheckBean>) data);
            }

            private void handleSpotCheckResponse(ClientResponse<SpotCheckBean> spotCheckBeanClientResponse) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On result code 0 the camera opens whether or not a spot check is needed; only
                // spotCheckText depends on the flag. A non-zero code re-enables retake and shows
                // the server message.
                if (spotCheckBeanClientResponse.getResultCode() == 0) {
                    if (spotCheckBeanClientResponse.getData().isNeedSoptCheck()) {
                        spotCheckText = spotCheckBeanClientResponse.getData().getText();
                    }
                    openCamera();
                } else {
                    retakePhotoButton.setBackgroundResource(R.drawable.bg_corner_button_active);
                    retakePhotoButton.setClickable(true);
                    Toast.makeText(RetireAuthenticationActivity.this, spotCheckBeanClientResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String errorMsg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                retakePhotoButton.setBackgroundResource(R.drawable.bg_corner_button_active);
                retakePhotoButton.setClickable(true);
                Toast.makeText(RetireAuthenticationActivity.this, "网络请求错误" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<SpotCheckBean>>() {
        }));
        // Parameters are sent as a raw JSON body: the token, plus isDb and toIdNumber in the
        // agency or enterprise case.
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setParam("token", AppSingleton.getInstance().getToken());
        if (agencyBean != null) {
            request.setParam("isDb", "1");
            request.setParam("toIdNumber", agencyBean.getIdNumber());
        } else if (enterpriseAccount != null) {
            request.setParam("isDb", "1");
            request.setParam("toIdNumber", enterpriseAccount.getIdNumber());
        }
        // Checking connectivity before queuing lets the offline case dismiss the dialog and
        // re-enable retake at once, instead of waiting for a request failure.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            progressDialog.dismiss();
            retakePhotoButton.setBackgroundResource(R.drawable.bg_corner_button_active);
            retakePhotoButton.setClickable(true);
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The timer is created with retakePhotoButton and started for every activity result,
        // including cancellations and other request codes.
        TimerCount timerCount = new TimerCount(5000, 1000, retakePhotoButton);
        timerCount.start();

        // A successful camera result reads IMG_PATH and compresses that file into photoBitmap for
        // the later upload. The preview shows the original file through its path as a URI. Result
        // code 1 shows a failure toast, while any other non-OK code, such as a cancel, shows
        // nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String imgPath = data.getStringExtra("IMG_PATH");
                    int width = data.getIntExtra("PIC_WIDTH", 0);
                    int height = data.getIntExtra("PIC_HEIGHT", 0);
                    photoBitmap = Compressor.getDefault(this).compressToBitmap(new File(imgPath));
                    Uri uri = Uri.parse(imgPath);

                    tokenPhotoView.setImageURI(uri);

                }
            } else if (resultCode == 1) {
                Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the upload result as a custom dialog. Only the exact success text in "uploadResult"
     * selects the congratulation title and success icon; any other text gets the failure title and
     * icon. Confirm is re-enabled either way, so the user can upload again.
     */
    public class UploadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtility.d("upload complete");
            LayoutInflater inflater = LayoutInflater.from(RetireAuthenticationActivity.this);
            final View dialogLayout = inflater.inflate(R.layout.upload_success_dialog_layout, null);
            TextView resultText = (TextView) dialogLayout.findViewById(R.id.upload_result_text);
            TextView title = (TextView) dialogLayout.findViewById(R.id.upload_result_title);
            String resString = intent.getStringExtra("uploadResult");
            LogUtility.d("uploadResult:" + resString);
            resultText.setText("您的认证照片" + resString);
            ImageView icon = (ImageView) dialogLayout.findViewById(R.id.upload_result_image);
            if (resString.equals("上传成功")) {
                title.setText("恭喜");
                icon.setImageResource(R.drawable.upload_success_icon);
            } else {
                title.setText("抱歉");
                icon.setImageResource(R.drawable.upload_failed_icon);
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(RetireAuthenticationActivity.this).setView(dialogLayout).create();
            alertDialog.show();
            dialogLayout.findViewById(R.id.upload_result_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
            confirmPhotoButton.setBackgroundResource(R.drawable.blue_btn_selector);
            confirmPhotoButton.setClickable(true);
        }
    }
}
