/*
 * Shows the signed-in user's (or, when an agencyBean argument is present, another person's) photo
 * and verification status for the month, and lets them take and upload a new photo. The shown
 * image and status load on resume and on swipe-to-refresh. The retake button asks the server
 * whether a spot check is needed, then opens the camera with any spot-check text. The camera
 * result fills photoBitmap in onActivityResult. Confirm saves that bitmap to a file, hands it to
 * BackGroundUploadService and disables itself until a local "image_upload" broadcast reaches
 * MyBroadcast, which shows the result and re-enables confirm.
 */
package com.calvatix.scorpion.social_android.view.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calvatix.scorpion.social_android.bean.SpotCheckBean;
import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.service.BackGroundUploadService;
import com.calvatix.scorpion.social_android.util.OthersUtils;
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

public class SocialAuthFragment extends BaseFragment {

    /**
     * Matched in onActivityResult against the incoming int request code; the Integer is unboxed
     * for that comparison.
     */
    private static final Integer REQUEST_CODE_CAMERA = 1;

    private ProgressDialog progressDialog;

    private Button retakeButton;

    private Button confirmButton;

    private AppCompatImageView photoView;

    private Uri photoUri;

    /**
     * Latest compressed photo to upload; both retake and confirm recycle it, which is why every
     * use first checks isRecycled.
     */
    private Bitmap photoBitmap;

    private LinearLayout successHintLayout;

    private AppCompatTextView hintFirstText;

    private AppCompatTextView hintSecondText;

    private AppCompatTextView hintThirdText;

    // Set once the camera has been opened; onResume then skips reloading the user image.
    public static boolean cameraStarted = false;

    private SwipeRefreshLayout refreshLayout;

    /**
     * When set, image lookup and upload act on this bean's ID number by adding isDb=1 and
     * toIdNumber, instead of the token owner alone.
     */
    private AgencyProcessBean agencyBean;

    /**
     * Passed to the camera as its text; assigned only when the spot-check reply says a check is
     * needed, so otherwise it keeps its earlier value, null at first.
     */
    private String spotCheckText;

    /**
     * Registered in onCreate and unregistered in onDestroy, so upload results arrive for the whole
     * life of the fragment, not just while its view exists.
     */
    MyBroadcast broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new MyBroadcast();
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts with this exact action reach MyBroadcast.
        filter.addAction("image_upload");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the manager would keep delivering to
        // a destroyed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_certigication, null);
        if (getArguments() != null) {
            // Read before initViews and before onResume, so loadUserAvatar already sees the agency
            // target on the first load.
            agencyBean = (AgencyProcessBean) getArguments().getSerializable("agencyBean");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the camera also triggers onResume; skipping the load here keeps the
        // server image from replacing the freshly taken photo in photoView.
        if (!cameraStarted) {
            loadUserAvatar();
        }
    }

    /**
     * Shows the progress dialog at once; loadUserAvatar's outcomes are what dismiss it: a missing
     * token, a failed request, an error reply or the Picasso callbacks.
     */
    private void initViews(View view) {

        progressDialog = DialogUtility.createProgressDialog(getContext(), "正在处理...");
        progressDialog.show();

        photoView = (AppCompatImageView) view.findViewById(R.id.token_photo);
        retakeButton = (Button) view.findViewById(R.id.action_retake_photo);
        confirmButton = (Button) view.findViewById(R.id.action_confirm_photo);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old photo is freed before retaking, so pressing confirm before a new photo
                // arrives finds photoBitmap non-null but recycled and does nothing.
                if (photoBitmap != null) {
                    if (!photoBitmap.isRecycled()) {
                        photoBitmap.recycle();
                    }
                }
                // The spot-check request, and with it the camera, starts only when
                // OthersUtils.checkLogin passes.
                if (OthersUtils.checkLogin(getContext(), null)) {
                    requestSpotCheck();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {
                    // Upload is allowed only when base info exists, getYanglao_isVaild is true and
                    // the user level is exactly "1"; any other account gets a toast instead.
                    if(AppSingleton.getInstance().getUserBaseInfo()!=null&&AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild()&&AppSingleton.getInstance().getUserBaseInfo().getYanglao_userLevel().equals("1")) {
                        if (photoBitmap != null) {
                            if (isAdded()) {
                                if (!photoBitmap.isRecycled()) {
                                    // A fixed name in the public DCIM folder, so each confirm
                                    // overwrites the previous file; the path returned by
                                    // saveBitmap replaces this one and is what the service
                                    // receives.
                                    String fileString = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "userAuthImage.JPG";
                                    fileString = ImageTools.saveBitmap(fileString, null, photoBitmap);
                                    // The bitmap is freed right after saving because the service
                                    // works only from the file path in the intent.
                                    photoBitmap.recycle();
                                    Intent intent = new Intent(getContext(), BackGroundUploadService.class);
                                    // These extras mirror the isDb and toIdNumber query parameters
                                    // used in loadUserAvatar, so the upload targets the same
                                    // person whose status is shown.
                                    if (agencyBean != null) {
                                        intent.putExtra("isDb", "1");
                                        intent.putExtra("toIdNumber", agencyBean.getIdNumber());
                                    }
                                    intent.putExtra("token", AppSingleton.getInstance().getToken());
                                    intent.putExtra("imagePath", fileString);
                                    getActivity().startService(intent);
                                    DialogUtility.alert(getContext(),"您拍摄的照片正在后台上传，请勿退出程序");
                                    DialogUtility.setDelayClose(0, 2000);
                                    // Confirm stays disabled and greyed until MyBroadcast reports
                                    // the upload result, which blocks a second start while one is
                                    // running.
                                    confirmButton.setBackgroundResource(R.drawable.bg_corner_button_passive);
                                    confirmButton.setClickable(false);
                                }

                            } else {
                                DialogUtility.alert(getContext(), "请先拍照");
                            }
                        } else {
                            DialogUtility.alert(getContext(), "请先拍照");
                        }
                    }else{
                        Toast.makeText(getContext(),"暂不能上传，请检查您的账户类型！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        successHintLayout = (LinearLayout) view.findViewById(R.id.auth_success_hint);
        hintFirstText = (AppCompatTextView) view.findViewById(R.id.auth_success_hint_fir);
        hintSecondText = (AppCompatTextView) view.findViewById(R.id.auth_success_hint_sec);
        hintThirdText = (AppCompatTextView) view.findViewById(R.id.auth_success_hint_thi);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.auth_state_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a logged-in user reloads; otherwise the spinner is stopped at once so it
                // doesn't keep spinning.
                if (AppSingleton.getInstance().getLoggedIn()) {
                    loadUserAvatar();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.auth_scroller);
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshLayout != null) {
                        // Pull-to-refresh is enabled only while the scroller is at the very top
                        // (scrollY 0), so dragging down inside scrolled content scrolls the
                        // content instead of refreshing.
                        refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                    }

                }
            });
        }


    }

    private void launchCamera() {
        // Called from a network callback, when the fragment may already be detached and
        // getActivity would be null.
        if (isAdded()) {
            // Set before opening the camera so the onResume that follows its return skips the
            // reload.
            cameraStarted = true;
            CameraUtil.getInstance().camera(getActivity(), null, spotCheckText, true);
        }
    }

    /**
     * Sends a GET whose query carries the token, plus isDb=1 and toIdNumber when acting for an
     * agency; for example, id X gives token=T&isDb=1&toIdNumber=X. Without a token no request is
     * sent and the startup dialog is just closed.
     */
    private void loadUserAvatar() {
        if (AppSingleton.getInstance().getToken() != null) {


            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append("https://social.example/api/userImage/getUserImage");
            urlBuffer.append("?token=" + AppSingleton.getInstance().getToken());
            if (agencyBean != null) {
                urlBuffer.append("&isDb=1&toIdNumber=" + agencyBean.getIdNumber());
            }

            HttpRequest request = new HttpRequest<>(HttpRequest.Method.GET, urlBuffer.toString(), new HttpServiceListener<ClientResponse<UserImageBean>>() {

                @Override
                public void callHttpServiceDidDone(ClientResponse<UserImageBean> response) {
                    handleUserImageResponse(response);
                }

                @Override
                public void callHttpServiceDidFail(Integer resultCode, String desc) {
                    // The spinner is stopped here as well as in the success handler, whether the
                    // load came from a refresh or from onResume.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    LogUtility.e("获取用户头像失败" + desc);
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }
                    DialogUtility.alert(getContext(), "对不起，网络请求错误");
                }
            });
            request.setJsonResolver(new JsonResolver<ClientResponse<UserImageBean>>(new TypeReference<ClientResponse<UserImageBean>>() {
            }));
            RequestCenter.addRequest(request, "loadUserAvadar");

        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Result code 0 is success: null data means no photo this month, otherwise the image URL is
     * shown and the status chooses the hint texts. Any other code shows the server message, except
     * "token is error", which goes to DuplicateLoginError.
     */
    private void handleUserImageResponse(ClientResponse<UserImageBean> response) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (response.getResultCode() == 0) {
            if (response.getData() == null) {
                // The startup dialog is dismissed only in this branch once the fragment is
                // attached; in the other branch the Picasso callbacks dismiss it.
                if (isAdded()) {
                    progressDialog.dismiss();
                    hintFirstText.setText("您本月还");
                    hintSecondText.setText("未拍照");
                    hintThirdText.setText("哦，请抓紧时间提交照片");
                    successHintLayout.setVisibility(View.VISIBLE);
                }
            } else {
                String status = response.getData().getStatus();
                String imageString = response.getData().getImageurl();
                // Picasso loads asynchronously, so the hint texts below are set at once and don't
                // wait for the image.
                Picasso.with(getContext()).load(imageString).into(photoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getContext(), "对不起，加载图片失败", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });

                // Each known status fills the three hint parts: no status means not yet taken,
                // verified means done for the month, failed asks for a retake. Pending replaces
                // only the first part, so the other two keep their earlier text. An unknown status
                // changes nothing, yet the layout is still shown.
                if (status == null) {
                    hintFirstText.setText("您本月还");
                    hintSecondText.setText("未拍照");
                    hintThirdText.setText("哦，请抓紧时间提交照片");
                } else if (status.equals("验证通过")) {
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
        } else {
            // An exact match on the server message is what marks an expired or replaced login.
            if (response.getMessage().equals("token is error")) {
                DuplicateLoginError.handle(getContext());
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                DialogUtility.alert(getContext(), response.getMessage());
            }
        }

    }

    /**
     * The token goes into a raw JSON body; the network check comes only after the request is
     * built, and when offline the dialog is closed and nothing is sent.
     */
    private void requestSpotCheck() {
        progressDialog.show();
        HttpRequest request = new HttpRequest<>("https://social.example/api/userImage/isNeedSpotCheck", new HttpServiceListener<ClientResponse<SpotCheckBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<SpotCheckBean> response) {
                handleSpotCheckResponse(response);
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // After a failed request the retake button is set back to its active look and made
                // clickable.
                retakeButton.setBackgroundResource(R.drawable.bg_corner_button_active);
                retakeButton.setClickable(true);
                Toast.makeText(getContext(), "网络请求错误" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        request.setJsonResolver(new JsonResolver<ClientResponse<SpotCheckBean>>(new TypeReference<ClientResponse<SpotCheckBean>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setParam("token", AppSingleton.getInstance().getToken());
        if (AndroidNetworkUtility.isNetworkAvailable(getContext())) {
            RequestCenter.addRequest(request, this);
        } else {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the camera always opens, with or without a spot check; a non-zero code only shows
     * the server message and no camera.
     */
    private void handleSpotCheckResponse(ClientResponse<SpotCheckBean> response) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (response.getResultCode() == 0) {
            if (response.getData().isNeedSoptCheck()) {
                spotCheckText = response.getData().getText();
            }
            launchCamera();
        } else {
            Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles two result paths: REQUEST_CODE_CAMERA (1) reads the file behind photoUri, and
     * request code 0 reads the path from the IMG_PATH extra. Photos from either path are
     * compressed into photoBitmap for upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {

            if (resultCode == Activity.RESULT_OK) {
                if (photoUri != null) {
                    photoBitmap = Compressor.getDefault(getContext()).compressToBitmap(new File(photoUri.getPath()));
                    photoView.setImageBitmap(photoBitmap);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel gives a toast only; photoBitmap keeps whatever it held before.
                Toast.makeText(getContext(), "您已取消操作", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "对不起，图片拍摄失败，请重试", Toast.LENGTH_SHORT).show();
            }


        }

        // For code 0 with RESULT_OK, the file at IMG_PATH is compressed into photoBitmap for
        // upload, while photoView shows the uncompressed file through its URI.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 0)) {
            String filePath = data.getStringExtra("IMG_PATH");
            int outWidth = data.getIntExtra("PIC_WIDTH", 0);
            int outHeight = data.getIntExtra("PIC_HEIGHT", 0);
            photoBitmap = Compressor.getDefault(getContext()).compressToBitmap(new File(filePath));
            photoView.setImageURI(Uri.parse(filePath));
        }

    }


    /**
     * An inner class so it can reach the fragment's getContext, getActivity and confirmButton.
     */
    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtility.d("upload complete");

            View uploadResultView = LayoutInflater.from(getContext()).inflate(R.layout.upload_success_dialog_layout, null);
            final TextView subText = (TextView) uploadResultView.findViewById(R.id.upload_result_text);
            TextView titleText = (TextView) uploadResultView.findViewById(R.id.upload_result_title);
            // The extra is read both as the sentence shown and as the test below; only the exact
            // success value gets the success title and icon, and any other value counts as a
            // failure.
            String uploadResult = intent.getStringExtra("uploadResult");
            LogUtility.d("uploadResult:" + uploadResult);
            subText.setText("您的认证照片" + uploadResult);
            ImageView uploadTagImageView = (ImageView) uploadResultView.findViewById(R.id.upload_result_image);
            if (uploadResult.equals("上传成功")) {
                titleText.setText("恭喜");
                uploadTagImageView.setImageResource(R.drawable.upload_success_icon);
            } else {
                titleText.setText("抱歉");
                uploadTagImageView.setImageResource(R.drawable.upload_failed_icon);
            }

            // The dialog is built on the fragment's activity and dismissed only through the close
            // view below.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(uploadResultView).create();
            dialog.show();

            uploadResultView.findViewById(R.id.upload_result_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The button is touched only while attached, because a broadcast can arrive after the
            // view has gone; re-enabling it ends the lockout that confirm started.
            if(isAdded()){
                confirmButton.setBackgroundResource(R.drawable.blue_btn_selector);
                confirmButton.setClickable(true);
            }

        }
    }

}
