/*
 * Drives the monthly retirement-authentication screen, for the signed-in user or, when an
 * agencyBean extra is present, for the person whose ID number it carries. On start it asks the
 * server for the current certification month, the latest submitted photo with its review status,
 * and last month's image through IdentifyPresenter. The action button first fetches an optional
 * gesture prompt, then opens the watermark camera; the compressed result is shown for confirmation
 * and handed to BackGroundUploadService. The service's local broadcast is caught by
 * UploadBroadcast, which shows the outcome, clears the photoTaken, uploading and authBitmap state,
 * and reloads the status.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.coine.summer.water_mark_camera.CameraUtil;
import com.coine.summer.water_mark_camera.ImageTools;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.oliveiradev.image_zoom.lib.widget.ImageZoom;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.SpotCheckBean;
import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.presenter.IdentifyPresenter;
import com.calvatix.scorpion.social_android.service.BackGroundUploadService;
import com.calvatix.scorpion.social_android.util.ImageZoomAnimation;
import com.calvatix.scorpion.social_android.view.IIdentifyView;
import com.squareup.picasso.Picasso;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

/**
 * 退休认证页面
 */
public class RetiredAuthInfoActivity extends Base3Activity implements IIdentifyView {
    /**
     * True once a camera result has been accepted and not yet uploaded; handleExit uses it to
     * offer the upload before leaving.
     */
    private boolean photoTaken;
    /**
     * Compressed copy of the captured photo; uploadPhoto only acts while it is non-null, and
     * UploadBroadcast clears it after each upload outcome.
     */
    private Bitmap authBitmap;
    /**
     * Registered in onCreate and unregistered in onDestroy against the same LocalBroadcastManager
     * instance.
     */
    UploadBroadcast uploadReceiver;
    private BootstrapCircleThumbnail headThumbnail;
    private TextView titleText;
    private TextView authMonthText;
    private TextView authDateText;
    /**
     * Set when the photo is handed to the background service and cleared by UploadBroadcast; while
     * true, leaving asks for confirmation.
     */
    private boolean uploading;
    /**
     * The presenter receives this activity as its view, so its results come back through
     * showImage, showError and getIdNumber.
     */
    private IdentifyPresenter presenter = new IdentifyPresenter(this);
    private TextView readyButton;
    private TextView lastMonthStatus;
    private ProgressDialog progressDialog;
    /**
     * Null when the users authenticate themselves; otherwise every request adds isDb=1 and this
     * bean's ID number.
     */
    private AgencyProcessBean agencyBean;

    // 是否需要认证手势以及手势的内容
    private String spotCheckText;

    /**
     * The steps run in a fixed order: the agency bean and flags are set before any request is
     * built, and initViews runs before loadCertificationDate so authMonthText already exists when
     * that request's callback writes to it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retired_auth_info);

        // A missing extra yields null, which selects self-authentication in every later request.
        agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");

        photoTaken = false;
        uploading = false;

        configureTitleBar("退休认证", true, false);
        // The title-bar home button goes through the same exit checks as the back key.
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });

        // register upload finish broadcast receiver
        uploadReceiver = new UploadBroadcast();
        // Only the image_upload action reaches UploadBroadcast, and it is a local broadcast, so
        // only senders inside this app can trigger it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("image_upload");
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver,filter);

        initViews();
        loadCertificationDate();
    }

    /**
     * Fetches the month currently open for certification and writes it into authMonthText; the
     * year and month arrive as strings in a map and are shown only when both keys are present,
     * otherwise the placeholder stays.
     */
    private void loadCertificationDate() {
        HttpRequest<ClientResponse<Map<String, Object>>> request = new HttpRequest<>(HttpRequest.Method.GET, "https://api.example/api/userImage/getCertificationDate?token=" + AppSingleton.getInstance().getToken(),
                new HttpServiceListener<ClientResponse<Map<String, Object>>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<Map<String, Object>> response) {
                        // A result code of 0 means success; any other code carries a message
                        // checked for the session-expired text below.
                        if (response.getResultCode() == 0) {
                            LogUtility.d(response.getData().toString());
                            Map<String, Object> data = response.getData();
                            if (data.containsKey("month") && data.containsKey("year")) {
                                String year = (String) data.get("year");
                                String month = (String) data.get("month");
                                authMonthText.setText(Html.fromHtml("当前认证月份：" + year + "年" + month + "月"));
                            }
                        } else {
                            // The server reports an invalid or replaced session with the literal
                            // message "token is error"; that case goes to DuplicateLoginError
                            // instead of a plain alert.
                            if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                                DuplicateLoginError.handle(RetiredAuthInfoActivity.this);
                            } else {
                                DialogUtility.alert(RetiredAuthInfoActivity.this, "获取认证时间错误" + response.getMessage());
                            }
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer errorCode, String errorMessage) {
                        // A transport failure is only logged, leaving the placeholder month text
                        // in place.
                        LogUtility.e("获取认证时间错误" + errorMessage);
                    }
                });
        request.putHeader("Content-Type", "application/json;charset=utf-8");
        // The anonymous TypeReference subclass keeps the full generic type so Jackson can build
        // the nested ClientResponse and Map.
        request.setJsonResolver(new JsonResolver<ClientResponse<Map<String, Object>>>(new TypeReference<ClientResponse<Map<String, Object>>>() {}));
        RequestCenter.addRequest(request, RetiredAuthInfoActivity.this);
    }

    /**
     * Picks one of three exits: during an upload the user must confirm leaving; with a photo taken
     * but not sent, the dialog offers to upload now or quit; otherwise the activity simply
     * finishes.
     */
    private void handleExit() {
        if(uploading) {
            DialogUtility.confirm(this, "提示", "正在上传照片，您确定退出退休认证吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        else if(photoTaken) {
            new AlertDialog.Builder(RetiredAuthInfoActivity.this)
                    .setTitle("提示")
                    .setMessage("您的退休认证还要上传照片才能完成哦。")
                    .setPositiveButton("立即上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts the background upload and leaves the activity open, so the
                            // result broadcast can still be shown here.
                            uploadPhoto();
                        }
                    })
                    .setNegativeButton("退出认证", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Binds the views, starts the avatar and last-month requests, and sets placeholder texts until
     * the responses arrive.
     */
    private void initViews() {
        // Below API 21 (Lollipop) the alternate thumbnail view is shown and used instead, and the
        // other is hidden; both are the same widget type, so later code treats them alike.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.target_above_21).setVisibility(View.GONE);
            findViewById(R.id.target_below_21).setVisibility(View.VISIBLE);
            headThumbnail = (BootstrapCircleThumbnail) findViewById(R.id.target_below_21);
        }
        else {
            headThumbnail = (BootstrapCircleThumbnail) findViewById(R.id.target_above_21);
        }
        headThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageZoomAnimation.zoomImage(headThumbnail,RetiredAuthInfoActivity.this);
            }
        });
        loadUserAvatar();

        // Calendar.MONTH counts from 0, so the raw value already equals the 1-based number of the
        // previous month: in March it returns 2, requesting February of the same year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // In January the value is 0, so the request becomes December of the previous year, e.g.
        // January of year Y asks for year Y-1, month 12.
        if(month == 0) {
            month = 12;
            year -= 1;
        }
        presenter.loadLastMonthImage(String.valueOf(year),String.valueOf(month));
        // Created once and reused by every gesture check; it is shown while the check request runs
        // and dismissed on every outcome.
        progressDialog = DialogUtility.createProgressDialog(this, "正在启动相机");
        titleText = (TextView) findViewById(R.id.retired_title_text);
        authMonthText = (TextView) findViewById(R.id.retired_auth_month);
        authDateText = (TextView) findViewById(R.id.retired_auth_date);
        lastMonthStatus = (TextView) findViewById(R.id.last_month_status);
        titleText.setText(Html.fromHtml("正在获取..."));
        authMonthText.setText(Html.fromHtml("当前认证月份：-----"));
        authDateText.setText(Html.fromHtml("有效认证日期：-----"));
        readyButton = (TextView) findViewById(R.id.ready_to_auth);
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在调相机之前，先进行手势识别
                checkSpotCheck();
            }
        });
    }

    /**
     * Loads the most recent submission for the user or agency target, sets the title text and
     * button to match its review status, and then downloads its image into both image views.
     */
    private void loadUserAvatar() {
        String url = "https://api.example/api/userImage/getUserImage?token=" + AppSingleton.getInstance().getToken();
        if(agencyBean != null) {
            // Agency mode asks for the target person's image rather than the signed-in user's.
            url += "&isDb=1&toIdNumber=" + agencyBean.getIdNumber();
        }
        HttpRequest<ClientResponse<UserImageBean>> request = new HttpRequest<>(HttpRequest.Method.GET, url, new HttpServiceListener<ClientResponse<UserImageBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<UserImageBean> response) {
                if (response.getResultCode() != 0) {
                    if(response.getMessage() != null) {
                        if(response.getMessage().equals("token is error")) {
                            DuplicateLoginError.handle(RetiredAuthInfoActivity.this);
                        }
                        else {
                            DialogUtility.alert(RetiredAuthInfoActivity.this, response.getMessage());
                        }
                    } else {
                        // A failure without any message still raises an alert, with empty text.
                        DialogUtility.alert(RetiredAuthInfoActivity.this, "");
                    }
                }
                else {
                    // No data means nothing has been submitted for the current period, so the
                    // title prompts the user to take a photo.
                    if (response.getData() == null) {
                        titleText.setText(Html.fromHtml("您当前可以认证，您还<font color='#ff0000'>未提交</font>认证照片，点击<b>拍照认证</b>按钮进行认证。"));
                    }
                    else {
                        String status = response.getData().getStatus();
                        String imageurl = response.getData().getImageurl();
                        // The three server statuses are awaiting review, approved and rejected;
                        // awaiting review and rejected keep the button for a resubmission,
                        // approved hides it, and any other status leaves the button and title
                        // unchanged.
                        switch (status) {
                            case "待验证":
                                readyButton.setText("重新认证");
                                readyButton.setBackgroundResource(R.drawable.bg_corner_button_passive);
                                titleText.setText(Html.fromHtml("您"+response.getData().getYears()+"年"+response.getData().getMonths()+"月份退休认证照片"
                                        + "已经提交，<font color='#ff0000'>正在审核中</font>。您仍可<b>重新提交</b>。"));
                                break;
                            case "验证通过":
                                titleText.setText(Html.fromHtml("您"+response.getData().getYears()+"年"+response.getData().getMonths()+"月份退休认证"
                                        + "已经<font color='#11CD6E'>审核通过</font>。"));
                                readyButton.setVisibility(View.GONE);
                                break;
                            case "验证不通过":
                                readyButton.setText("重新认证");
                                titleText.setText(Html.fromHtml("您"+response.getData().getYears()+"年"+response.getData().getMonths()+"月份<font color='#ff0000'>退休认证失败</font>，"
                                        + "请<b>重新拍照</b>。"));
                                readyButton.setBackgroundResource(R.drawable.blue_btn_selector);
                                break;
                            default:
                                break;
                        }

                        // Picasso's get() blocks, so the download runs in doInBackground and the
                        // bitmap is applied to views in onPostExecute on the main thread.
                        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected void onPostExecute(Bitmap image) {
                                showBitmap(image);
                            }

                            @Override
                            protected Bitmap doInBackground(String... imageUrl) {
                                return loadBitmap(imageUrl);
                            }

                            protected Bitmap loadBitmap(String... imageUrl) {
                                Bitmap image;
                                try {
                                    // RGB_565 stores two bytes per pixel instead of four, halving
                                    // the memory of the decoded photo.
                                    image = Picasso.with(RetiredAuthInfoActivity.this).load(imageUrl[0]).config(Bitmap.Config.RGB_565).get();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A failed download returns null, which showBitmap turns into
                                    // a retry toast instead of touching the views.
                                    image = null;
                                }
                                return image;
                            }

                            protected void showBitmap(Bitmap image) {
                                if(image != null) {
                                    headThumbnail.setImageBitmap(image);
                                    ((ImageView)findViewById(R.id.user_auth_head_image)).setImageBitmap(image);
                                }
                                else {
                                    Toast.makeText(RetiredAuthInfoActivity.this, "图片加载失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        task.execute(imageurl);
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMessage) {
                LogUtility.e("获取用户头像失败" + errorMessage);
                DialogUtility.alert(RetiredAuthInfoActivity.this, "对不起，网络请求错误");
            }
        });
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserImageBean>>() {}));
        // The request is queued under a fixed string tag, unlike the others, which use the
        // activity as their tag.
        RequestCenter.addRequest(request,"loadUserAvadar");
    }

    /**
     * Asks the server whether this capture must show a gesture, records its text in spotCheckText,
     * and only after a successful reply opens the camera; a failed reply or no network leaves the
     * camera closed.
     */
    private void checkSpotCheck() {
        progressDialog.show();
        String url = "https://api.example/api/userImage/isNeedSpotCheck";
        HttpRequest<ClientResponse<SpotCheckBean>> spotCheckRequest = new HttpRequest<>(url, new HttpServiceListener<ClientResponse<SpotCheckBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<SpotCheckBean> response) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(response.getResultCode() == 0) {
                    // When no gesture is required spotCheckText is not touched, so it keeps
                    // whatever an earlier check in this activity stored, null at first.
                    if(response.getData().isNeedSoptCheck()) {
                        spotCheckText = response.getData().getText();
                    }
                    startCamera();
                }
                else {
                    Toast.makeText(RetiredAuthInfoActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMessage) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(RetiredAuthInfoActivity.this, "获取认证手势失败，可能影响认证结果。建议重新进入认证，获取手势。" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
        spotCheckRequest.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<SpotCheckBean>>() {}));
        // RAW post type with a JSON content type sends the params below as a raw body rather than
        // form fields.
        spotCheckRequest.setPostType(HttpRequest.PostType.RAW);
        spotCheckRequest.putHeader("Content-Type", "application/json;charset=UTF-8");

        if(agencyBean != null) {
            spotCheckRequest.setParam("isDb", "1");
            spotCheckRequest.setParam("toIdNumber", agencyBean.getIdNumber());
        }
        spotCheckRequest.setParam("token",AppSingleton.getInstance().getToken());

        // Without network the request is never queued, so the dialog is dismissed here because no
        // callback will do it.
        if(AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(spotCheckRequest,RetiredAuthInfoActivity.this);
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the gesture text to the camera; a missing helpType extra defaults to 0, which passes
     * true as the last argument.
     */
    private void startCamera() {
        CameraUtil.getInstance().camera(RetiredAuthInfoActivity.this,null
                ,spotCheckText,getIntent().getIntExtra("helpType",0) == 0 ? true : false);
    }

    /**
     * Only results with request code 0 are handled; RESULT_OK with data carries the saved image
     * path, while result code 1 reports a failed capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 0) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    String imagePath = data.getStringExtra("IMG_PATH");
                    LogUtility.d("token picture origin width and height:" + data.getIntExtra("PIC_WIDTH",0) + ","
                            + data.getIntExtra("PIC_HEIGHT",0));
                    File imageFile = new File(imagePath);
                    // The photo is compressed with Compressor's default settings before display
                    // and upload, so the full-size capture is never kept in memory.
                    authBitmap = Compressor.getDefault(this).compressToBitmap(imageFile);
                    headThumbnail.setImageBitmap(authBitmap);
                    ((ImageView)findViewById(R.id.user_auth_head_image)).setImageBitmap(authBitmap);
                    readyButton.setBackgroundResource(R.drawable.blue_btn_selector);
                    readyButton.setText("上传认证图片");
                    // The ready button now uploads instead of starting a gesture check, and the
                    // retake link takes over the check-then-camera path.
                    readyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hiding the retake link once upload starts keeps the user from
                            // replacing the photo mid-upload.
                            findViewById(R.id.retake_auth_picture).setVisibility(View.GONE);
                            uploadPhoto();
                        }
                    });
                    TextView retakeText = (TextView) findViewById(R.id.retake_auth_picture);
                    retakeText.setVisibility(View.VISIBLE);
                    retakeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkSpotCheck();
                        }
                    });
                    titleText.setText(Html.fromHtml("<font color='#ff0000'>请参照示例照片，确认符合要求后点击照片上传，否则请重新拍摄</font>"));
                    // Marking the photo as taken makes handleExit offer the upload before leaving.
                    photoTaken = true;
                }
            }
            else if(resultCode == 1) {
                Toast.makeText(this,"拍照失败，请重试",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes authBitmap to a fixed file in the public DCIM folder, so each upload overwrites the
     * previous one, and passes that path with the token and optional agency fields to
     * BackGroundUploadService; without a bitmap nothing happens.
     */
    private void uploadPhoto() {
        if(authBitmap != null) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            String fileName = path + "/userAuthImage.JPG";
            String imagePath = ImageTools.saveBitmap(fileName,null,authBitmap);

            Intent backGroundUpload = new Intent(this, BackGroundUploadService.class);
            backGroundUpload.putExtra("token",AppSingleton.getInstance().getToken());
            backGroundUpload.putExtra("imagePath", imagePath);

            if(agencyBean != null) {
                backGroundUpload.putExtra("isDb","1");
                backGroundUpload.putExtra("toIdNumber", agencyBean.getIdNumber());
            }
            // The upload runs in the service, not this activity; its outcome arrives through the
            // image_upload broadcast handled by UploadBroadcast.
            startService(backGroundUpload);
            DialogUtility.alert(this,"您拍摄的照片正在后台上传，请勿退出程序");
            DialogUtility.setDelayClose(0, 2000L);

            // Only the background changes to the passive style; uploading becomes true so that
            // leaving now asks for confirmation.
            readyButton.setBackgroundResource(R.drawable.bg_corner_button_passive);
            uploading = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

    /**
     * Presenter errors go to an alert, except the session-expired message, which goes to
     * DuplicateLoginError; errors that mention an image are also written into the last-month
     * status in red.
     */
    @Override
    public void showError(String error) {
        if(!"token is error".equals(error)) {
            DialogUtility.alert(this, error);
            if(error != null && error.contains("图片")) {
                lastMonthStatus.setText(Html.fromHtml("您上月：<font color='#ff0000'>"+error+"</font>"));
            }
        }
        else {
            DuplicateLoginError.handle(this);
        }
    }

    /**
     * When last month's record has an image URL it is loaded at 240 by 320 into the zoomable view
     * and the status text is left as is; otherwise the status is written in green.
     */
    @Override
    public void showImage(UserImageBean imageBean) {
        if(imageBean.getImageurl() != null) {
            ImageZoom lastMonthImage = (ImageZoom) findViewById(R.id.last_month_image);
            Picasso.with(this).load(imageBean.getImageurl()).resize(240,320).into(lastMonthImage);
            return;
        }
        lastMonthStatus.setText(Html.fromHtml("您上月：<font color='#11CD6E'>"+imageBean.getStatus()+"</font>"));
    }

    /**
     * Lets the presenter target the agency person; null means the signed-in user.
     */
    @Override
    public String getIdNumber() {
        return agencyBean != null ? agencyBean.getIdNumber() : null;
    }

    /**
     * Receives the upload outcome from the background service, shows a success or failure dialog,
     * and resets the screen so a new photo can be taken.
     */
    public class UploadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtility.d("upload complete");
            View dialogView = LayoutInflater.from(RetiredAuthInfoActivity.this).inflate(R.layout.upload_success_dialog_layout,null);
            TextView uploadResultText = (TextView) dialogView.findViewById(R.id.upload_result_text);
            TextView uploadResultTitle = (TextView) dialogView.findViewById(R.id.upload_result_title);

            String uploadResult = intent.getStringExtra("uploadResult");
            LogUtility.d("uploadResult:" + uploadResult);
            uploadResultText.setText("您的认证照片" + uploadResult);

            ImageView uploadResultImage = (ImageView) dialogView.findViewById(R.id.upload_result_image);
            // Success is recognised only by the exact text meaning upload succeeded; any other
            // result counts as a failure.
            if(uploadResult.equals("上传成功")) {
                uploadResultTitle.setText("恭喜");
                uploadResultImage.setImageResource(R.drawable.upload_success_icon);
            }
            else {
                uploadResultTitle.setText("抱歉");
                uploadResultImage.setImageResource(R.drawable.upload_failed_icon);
                /**
                 *  set ready button accessible
                 */
                readyButton.setBackgroundResource(R.drawable.blue_btn_selector);
                // After a failure the button again starts the gesture check and camera, so the
                // user can capture and upload a new photo.
                readyButton.setClickable(true);
                readyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkSpotCheck();
                    }
                });
            }

            // The dialog is built from the inflated layout, and its close handler is attached
            // after show because the view lives only inside this dialog.
            final android.app.AlertDialog resultDialog = new android.app.AlertDialog.Builder(RetiredAuthInfoActivity.this)
                    .setView(dialogView).create();
            resultDialog.show();

            dialogView.findViewById(R.id.upload_result_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(resultDialog != null) {
                        resultDialog.dismiss();
                    }

                }
            });

            // Clearing all three flags returns handleExit to a plain finish, and the avatar reload
            // shows the new submission's review status.
            uploading = false;
            authBitmap = null;
            photoTaken = false;
            loadUserAvatar();
        }
    }

}
