/*
 * Hosts the app's three-tab main screen and drives the in-app update flow, the server warning
 * dialogs and the exit rules. Tab clicks recolour the bottom bar and swap the matching fragment
 * into one container, reusing one lazily built instance per tab. An update dialog comes either
 * from launch extras or from the update presenter. Its "now" button starts a download whose
 * progress and finished file come back through onDownloadProgress and installApk. The install or
 * permission screen then returns to onActivityResult, which retries the install or re-shows the
 * dialog with an install button.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.socialsecurity.module_common.util.log.AppLogger;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.bean.WarningMessage;
import com.calvatix.socialsecurity.sunshine.app.presenter.DownloadPresenter;
import com.calvatix.socialsecurity.sunshine.app.presenter.SyncPresenter;
import com.calvatix.socialsecurity.sunshine.app.presenter.UpdatePresenter;
import com.calvatix.socialsecurity.sunshine.app.util.AppInitializer;
import com.calvatix.socialsecurity.sunshine.app.view.UpdateView;
import com.calvatix.socialsecurity.sunshine.app.view.MainView;
import com.calvatix.socialsecurity.sunshine.app.view.WarningView;
import com.calvatix.socialsecurity.sunshine.app.view.activity.BaseActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.SetPasswordActivity;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.BaseFragment;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.main.MainFragment;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.main.MyFragment;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.main.SocialCardFragment;
import com.coine.android_cancer.network_wrapper.util.ToastUtil;
import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the view for the update, download and sync presenters, which call back into the
 * overridden interface methods below.
 */
public class MainActivity extends BaseActivity implements UpdateView, WarningView, MainView {

    /**
     * Not bound by ButterKnife: these are set only when showUpdateDialog inflates a dialog, so
     * they stay null until then.
     */
    ProgressBar progressBar;
    TextView percentText;
    /**
     * Bottom-bar label and icon views, bound in onCreate by ButterKnife.bind and recoloured
     * together by the three tab click handlers.
     */
    @BindView(com.calvatix.socialsecurity.sunshine.app.R.id.medicine_pay_year_category)
    TextView secondText;
    @Nullable
    @BindView(R.id.query_medicine_container)
    ImageView firstImage;
    @Nullable
    @BindView(com.calvatix.socialsecurity.sunshine.app.R.id.query_medicine_icon)
    TextView firstText;
    @Nullable
    @BindView(com.calvatix.socialsecurity.sunshine.app.R.id.medicine_pay_year_status)
    ImageView secondImage;
    @Nullable
    @BindView(R.id.query_retired_container)
    TextView thirdText;
    @Nullable
    @BindView(com.calvatix.socialsecurity.sunshine.app.R.id.medicine_pay_money)
    ImageView thirdImage;
    /**
     * True for 2000 ms after the first back press, so a second press inside that window exits the
     * app.
     */
    private boolean exitPrompted = false;
    /**
     * Index of the selected tab, 0 to 2, matching positions in fragments; onActivityResult uses it
     * to forward unhandled results to the visible fragment.
     */
    private int currentTab = 0;
    /**
     * Holds only the most recent update dialog; every showUpdateDialog call replaces it along with
     * the dialog views below.
     */
    private AlertDialog updateDialog;
    private UpdatePresenter updatePresenter;
    private DownloadPresenter downloadPresenter;
    private SyncPresenter syncPresenter;
    /**
     * Records the isForce flag of the latest showUpdateDialog call.
     */
    private boolean forceUpdate;
    /**
     * Last file handed to installApk, kept so onActivityResult can retry the install after a
     * returning screen.
     */
    private File apkFile;
    /**
     * Dialog child views; onActivityResult looks each one up again from updateDialog if it is
     * still null.
     */
    private TextView updateLaterButton;
    private TextView updateNowButton;
    private TextView updateDescriptionText;
    private View progressContainer;
    private View updateActionContainer;
    /**
     * One instance per tab, created on first need and reused so switching tabs does not rebuild
     * them.
     */
    private MyFragment thirdFragment;
    private SocialCardFragment socialCardFragment;
    private MainFragment mainFragment;

    /**
     * The presenters get this activity as their view before onCreate runs, so they must not touch
     * views at construction time.
     */
    public MainActivity() {
        updatePresenter = new UpdatePresenter(this);
        downloadPresenter = new DownloadPresenter(this);
        syncPresenter = new SyncPresenter(this);
        forceUpdate = false;
    }

    /**
     * Selects tab 0: highlights its icon and label, greys the other two and shows the home
     * fragment.
     */
    @OnClick(R.id.to_one)
    void firstClick() {
        firstImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.home_blue));
        secondImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.card_gray));
        thirdImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.mine_gray));
        firstText.setTextColor(Color.parseColor("#125FA0"));
        secondText.setTextColor(Color.parseColor("#949A99"));
        thirdText.setTextColor(Color.parseColor("#949A99"));
        currentTab = 0;
        // Lazy creation keeps the same fragment instance across repeated clicks.
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        showFragment(0, mainFragment);
    }

    /**
     * Selects tab 1, the card tab, in the same way as firstClick.
     */
    @OnClick(R.id.to_two)
    void secondClick() {
        firstImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.home_gray));
        secondImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.card_blue));
        thirdImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.mine_gray));
        currentTab = 1;
        if (socialCardFragment == null) {
            socialCardFragment = new SocialCardFragment();
        }
        showFragment(1, socialCardFragment);
        firstText.setTextColor(Color.parseColor("#949A99"));
        secondText.setTextColor(Color.parseColor("#125FA0"));
        thirdText.setTextColor(Color.parseColor("#949A99"));
    }

    /**
     * Selects tab 2 in the same way as firstClick.
     */
    @OnClick(R.id.to_third)
    void thirdClick() {

        firstImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.home_gray));
        secondImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.card_gray));
        thirdImage.setImageDrawable(getResources().getDrawable(com.calvatix.socialsecurity.sunshine.app.R.mipmap.mine_blue));
        currentTab = 2;
        if (thirdFragment == null) {
            thirdFragment = new MyFragment();
        }
        showFragment(2, thirdFragment);
        firstText.setTextColor(Color.parseColor("#949A99"));
        secondText.setTextColor(Color.parseColor("#949A99"));
        thirdText.setTextColor(Color.parseColor("#125FA0"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvatix.socialsecurity.sunshine.app.R.layout.activity_main);
        // Binding must come before anything that touches the annotated views, including the tab
        // handlers.
        ButterKnife.bind(this);
        AppInitializer.init(this);
        // An update prompt passed in by the launcher needs both extras non-empty; the "result"
        // extra is used as the download URL.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("result"))
                && !TextUtils.isEmpty(getIntent().getStringExtra("updateDescription"))) {
            showUpdateDialog(getIntent().getStringExtra("result"), getIntent().getStringExtra("updateDescription"), getIntent().getBooleanExtra("isForce", false));
        }
        initFragments();
        // Sync runs only when a session token exists, so a user with no token skips it.
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            syncPresenter.sync();
        }
    }
    /**
     * Fixed order: 0 home, 1 card, 2 the third tab, matching the values of currentTab.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    private void initFragments() {
        // Clearing first means a repeated call refills the same three slots instead of growing the
        // list.
        fragments.clear();
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }
        if (socialCardFragment == null) {
            socialCardFragment = new SocialCardFragment();
        }
        if (thirdFragment == null) {
            thirdFragment = new MyFragment();
        }
        fragments.add(0, mainFragment);
        fragments.add(1, socialCardFragment);
        fragments.add(2, thirdFragment);
        // Starts on tab 0, which agrees with the initial currentTab value of 0.
        showFragment(0, mainFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any download still running so it does not call back into a destroyed activity.
        downloadPresenter.cancel();
    }


    /**
     * Replaces whatever is in the container, so only the chosen tab's fragment is attached at a
     * time.
     */
    private void showFragment(int index, BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(com.calvatix.socialsecurity.sunshine.app.R.id.main3_fragment_container, fragment);
        // Allowing state loss lets the commit go through even after the activity state has been
        // saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }


    @OnClick(R.id.to_one)
    public void onMainFirstTabClicked() {
    }

    @OnClick(R.id.to_two)
    public void onMainSecondTabClicked() {
    }

    /**
     * Users without a password are offered setup or exit; everyone else needs two presses within
     * 2000 ms to quit.
     */
    @Override
    public void onBackPressed() {
        if (!UserSession.getInstance().isPasswordSet()) {
            new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("您还未设置密码，是否立即设置？")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit path: sets userStatus to -1 in the shared user preferences
                            // synchronously before the process is killed.
                            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("baseUserInfoPreference", MODE_PRIVATE).edit();
                            editor.putInt("userStatus", -1);
                            editor.commit();

                            finish();
                            System.exit(0);
                        }
                    }).setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens password setup without finishing this activity, so back returns here.
                    startActivity(new Intent(MainActivity.this, SetPasswordActivity.class));
                }
            }).show();
            // Stops here so the double-press exit logic is not reached while the password prompt
            // is open.
            return;
        }

        if (!exitPrompted) {
            exitPrompted = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The timer thread resets the flag after 2000 ms, so a press at 1.5 s exits but one at
            // 2.5 s only shows the toast again.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPrompted = false;
                }
            }, 2000);
        } else {
            // Same exit sequence as the password dialog: mark userStatus -1, commit, finish, then
            // end the process.
            SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("baseUserInfoPreference", MODE_PRIVATE).edit();
            editor.putInt("userStatus", -1);
            editor.commit();
            finish();
            System.exit(0);
        }
    }

    /**
     * Builds one of two variants of the same layout: optional (dismissable, "later" closes it) or
     * forced (not cancelable, "later" exits the app).
     */
    @Override
    public void showUpdateDialog(final String downloadUrl, String updateDescription, boolean isForce) {

        try {

            // Saved before either branch, so the field reflects this call even if building the
            // dialog throws.
            forceUpdate = isForce;

            if (!isForce) {
                // Optional variant: each call inflates a fresh layout and rebinds all view fields
                // to it.
                View dialogView = LayoutInflater.from(this).inflate(com.calvatix.socialsecurity.sunshine.app.R.layout.app_update_dialog, null);
                final LinearLayout container = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.anim_container);
                updateDescriptionText = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_description);
                updateLaterButton = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_later);
                updateNowButton = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_immediately);
                updateActionContainer = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_action_container);
                progressContainer = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_progress_container);
                progressBar = (ProgressBar) dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_app_progress);
                percentText = (TextView) dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_percent);

                updateDialog = new AlertDialog.Builder(this)
                        .setView(dialogView).create();

                // Falls back to a default prompt when the server sends an empty description.
                updateDescriptionText.setText(TextUtils.isEmpty(updateDescription) ? "有新版本可用，是否更新" : updateDescription);
                updateLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guarding on isShowing avoids dismissing a dialog that is already gone.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                    }
                });

                updateNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        // Animates the switch from the action buttons to the progress bar inside
                        // the dialog layout.
                        TransitionManager.beginDelayedTransition(container);
                        updateActionContainer.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                        // Progress and the finished file come back via onDownloadProgress and
                        // installApk.
                        downloadPresenter.download(downloadUrl);
                    }
                });

                // Skipping show while finishing avoids attaching a window to an activity that is
                // going away.
                if (updateDialog != null && !isFinishing()) {
                    if (updateDialog.getWindow() != null) {
                        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // Optional updates may be dismissed by tapping outside the dialog.
                    updateDialog.setCanceledOnTouchOutside(true);
                    updateDialog.show();
                }
            } else {

                // Forced variant: same layout and bindings, but the dialog cannot be closed except
                // by exiting or downloading.
                View dialogView = LayoutInflater.from(this).inflate(com.calvatix.socialsecurity.sunshine.app.R.layout.app_update_dialog, null);
                final LinearLayout container = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.anim_container);
                updateDescriptionText = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_description);
                updateLaterButton = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_later);
                updateNowButton = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_immediately);
                updateActionContainer = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_action_container);
                progressContainer = dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_progress_container);
                progressBar = (ProgressBar) dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_app_progress);
                percentText = (TextView) dialogView.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_percent);

                updateDialog = new AlertDialog.Builder(this)
                        .setView(dialogView)
                        .create();

                updateDescriptionText.setText(TextUtils.isEmpty(updateDescription) ? "有新版本可用。请尽快升级版本，否则软件将无法正常使用" : updateDescription);
                // The "later" button is relabelled to exit.
                updateLaterButton.setText("退出");
                updateLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                        }
                        // Leaving a forced update uses the same exit sequence as onBackPressed.
                        SharedPreferences.Editor editor = MainActivity.this.getSharedPreferences("baseUserInfoPreference", MODE_PRIVATE).edit();
                        editor.putInt("userStatus", -1);
                        editor.commit();

                        finish();
                        System.exit(0);
                    }
                });

                // Unlike the optional variant, the dialog stays open so its progress bar remains
                // visible during the download.
                updateNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransitionManager.beginDelayedTransition(container);
                        updateActionContainer.setVisibility(View.GONE);
                        progressContainer.setVisibility(View.VISIBLE);
                        downloadPresenter.download(downloadUrl);
                    }
                });

                if (updateDialog != null && !isFinishing()) {
                    if (updateDialog.getWindow() != null) {
                        updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // Not cancelable, so back presses and outside taps cannot close the forced
                    // prompt.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "获取更新异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdateDialogDismissed() {
    }

    @Override
    public void logMessage(String message) {
        AppLogger.log(message);
    }

    @Override
    public void showUpdateError(String message) {
        // Closes the update dialog before showing the presenter's error text.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        ToastUtil.show(this, message);
    }

    /**
     * Wrapped in runOnUiThread so the call can arrive on any thread; e.g. progress 42 sets the bar
     * to 42 and the label to "42%".
     */
    @Override
    public void onDownloadProgress(final int progress, long totalSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null checks cover progress arriving when no dialog was ever inflated.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
                if (percentText != null) {
                    percentText.setText(String.valueOf(progress) + "%");
                }
            }
        });
    }

    @Override
    public void onCheckUpdateFailed(String message) {
        Toast.makeText(this, "检测更新异常,建议稍后重试或反馈问题", Toast.LENGTH_SHORT).show();
        AppLogger.log("check update exception :" + message);
    }

    /**
     * Launches the system installer for the downloaded file, or on Android O and later sends the
     * user to the unknown-sources setting when this app may not install packages.
     */
    @Override
    public void installApk(@Nullable File apkFile) {
        // Stored even when null, so onActivityResult only retries after a real download.
        this.apkFile = apkFile;
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (apkFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the install screen is launched only after this app has the
                // install-packages permission.
                boolean canInstall = this.getPackageManager().canRequestPackageInstalls();
                if (canInstall) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //版本在7.0以上是不能直接通过uri访问的
                        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);

                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        List<ResolveInfo> resInfoList =
                                this.getPackageManager()
                                        .queryIntentActivities(intent,
                                                PackageManager.MATCH_DEFAULT_ONLY);
                        // Grants every activity that can handle the intent read and write access
                        // to the content URI, so the installer can open it.
                        for (ResolveInfo resolveInfo : resInfoList) {
                            this.grantUriPermission(resolveInfo.activityInfo.packageName, apkUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    } else {
                        // Below N a plain file URI is still accepted.
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The install and settings screens share request code 5656, so
                    // onActivityResult handles both the same way.
                    startActivityForResult(intent, 5656);
                } else {
                    Toast.makeText(this, "Android 8.0以上需手动开启权限才能安装应用", Toast.LENGTH_SHORT).show();
                    //注意这个是8.0新API
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 5656);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //版本在7.0以上是不能直接通过uri访问的
                    Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    List<ResolveInfo> resInfoList =
                            this.getPackageManager()
                                    .queryIntentActivities(intent,
                                            PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        this.grantUriPermission(resolveInfo.activityInfo.packageName, apkUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 5656);
            }

        } else {
            // A null file means the download produced nothing, so only a retry message is shown.
            ToastUtil.show(this, "下载出错，请重试");
        }

    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    /**
     * Routes results: 5656 for install and settings, 1564 for a voice setting, and anything else
     * to the current tab's fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5656) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK, for example after enabling the unknown-sources permission, repeats
                // the install with the stored file.
                if (apkFile != null) {
                    installApk(apkFile);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the old dialog is re-shown, turned into a single "install now" prompt
                // so the user can retry without downloading again.
                if (apkFile != null && updateDialog != null && !updateDialog.isShowing()) {
                    updateDialog.show();
                    // Each view is looked up again from the dialog if its field is null, then
                    // changed only when found.
                    if (updateDescriptionText == null) {
                        updateDescriptionText = (TextView) updateDialog.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_description);
                    }
                    if (updateDescriptionText != null) {
                        updateDescriptionText.setText("请点击下方按钮，完成安装");
                    }
                    if (updateLaterButton == null) {
                        updateLaterButton = (TextView) updateDialog.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_later);
                    }
                    if (updateLaterButton != null) {
                        updateLaterButton.setVisibility(View.VISIBLE);
                        updateLaterButton.setText("立即安装");
                        // The "later" button becomes the install button and calls installApk with
                        // the stored file.
                        updateLaterButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                installApk(apkFile);
                            }
                        });
                    }
                    if (progressContainer == null) {
                        progressContainer = updateDialog.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_progress_container);
                    }
                    if (progressContainer != null) {
                        // Hides the progress area and shows the action row, so the user sees the
                        // description and a single button.
                        progressContainer.setVisibility(View.GONE);
                    }
                    if (updateActionContainer == null) {
                        updateActionContainer = updateDialog.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.update_action_container);
                    }
                    if (updateActionContainer != null) {
                        updateActionContainer.setVisibility(View.VISIBLE);
                    }
                    if (updateNowButton == null) {
                        updateNowButton = (TextView) updateDialog.findViewById(com.calvatix.socialsecurity.sunshine.app.R.id.action_update_immediately);
                    }
                    // The download button is hidden because the file is already present.
                    if (updateNowButton != null) {
                        updateNowButton.setVisibility(View.GONE);
                    }

                }
            }
        } else if (requestCode == 1564 && resultCode == RESULT_OK) {
            // Saves the returned voiceOpen flag, defaulting to true when the extra is absent.
            getSharedPreferences("Realnen", MODE_PRIVATE).edit().putBoolean("voice_open_value", data.getBooleanExtra("voiceOpen", true)).apply();
        } else {
            // Forwards to the fragment at currentTab; e.g. after thirdClick, index 2 receives the
            // result.
            if (fragments != null && fragments.size() > 0) {
                BaseFragment baseFragment = fragments.get(currentTab);
                if (baseFragment != null) {
                    baseFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    @Nullable
    @Override
    public String getServerTime() {
        // Fixed value returned by this view; onRequestPermissionsResult passes it to checkUpdate.
        return "1970-01-01 00:00:00";
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * Shows a server warning unless the user muted that version; a newer version number is also
     * stored as the latest one seen.
     */
    @Override
    public void showWarningMessage(final WarningMessage message) {
        final SharedPreferences warningPreferences = getSharedPreferences("warning_message", MODE_PRIVATE);
        final SharedPreferences.Editor warningEditor = warningPreferences.edit();
        // -1 when nothing was stored, so any version of 0 or more counts as new.
        int WarningVersion = warningPreferences.getInt("message_version", -1);
        // Integer.parseInt throws NumberFormatException if the version string is not a plain
        // integer, e.g. "2a".
        if (WarningVersion < Integer.parseInt(message.getVersion())) {
            //新版本弹出
            warningEditor.putInt("message_version", Integer.parseInt(message.getVersion()));
            warningEditor.apply();
            // The mute flag is stored per version under the key version plus "_isShow", e.g.
            // "3_isShow", and defaults to true, so new versions always show.
            if (warningPreferences.getBoolean(message.getVersion() + "_isShow", true)) {
                new AlertDialog.Builder(this)
                        .setTitle(message.getTitle())
                        .setMessage(message.getContent())
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("本次消息不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The captured editor is reused after the dialog closes to save
                                // the mute flag for this version only.
                                warningEditor.putBoolean(message.getVersion() + "_isShow", false);
                                warningEditor.apply();
                            }
                        })
                        .show();
            }
        } else {
            // Same dialog for a version that is not newer; only the mute flag decides whether it
            // appears.
            if (warningPreferences.getBoolean(message.getVersion() + "_isShow", true)) {
                new AlertDialog.Builder(this)
                        .setTitle(message.getTitle())
                        .setMessage(message.getContent())
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("本次消息不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                warningEditor.putBoolean(message.getVersion() + "_isShow", false);
                                warningEditor.apply();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Ignores the request code: whenever storage write permission is held after any permission
     * result, an update check starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            updatePresenter.checkUpdate(getServerTime());
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
