/*
 * Hosts the app's three-tab home screen, switching three fragments inside one container, and on
 * start runs three jobs: a warning-notice fetch, a storage and camera permission request, and an
 * update check. Tab clicks call showFragment and record currentTab, which onActivityResult uses to
 * pick the fragment that receives results. Notice versions and per-version mute flags persist in
 * the warning_message preferences. AutoUpdatePresenter calls back offerUpdate, which starts
 * DownloadService. Its progress broadcasts reach downloadReceiver, which checks the finished
 * package's package name and signatures against this app before opening the installer.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.WarningMessage;
import com.calvatix.scorpion.social_android.core.download.Download;
import com.calvatix.scorpion.social_android.core.download.DownloadService;
import com.calvatix.scorpion.social_android.presenter.AutoUpdatePresenter;
import com.calvatix.scorpion.social_android.view.IAutoUpdateView;
import com.calvatix.scorpion.social_android.view.fragment.SocialAuthFragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.Main3Fragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.MineFragment;
import com.calvatix.scorpion.social_android.view.fragment.SocialCardFragment;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main3Activity extends AppCompatActivity implements IAutoUpdateView {

    /**
     * Index in this list is the tab index used by showFragment and currentTab; initFragments fills
     * it as 0 home, 1 card, 2 mine.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private Main3Fragment homeFragment;
    private MineFragment mineFragment;
    private SocialCardFragment cardFragment;

    /**
     * True for two seconds after the first back press; a second press inside that window exits the
     * app.
     */
    private boolean backPressPending = false;

    /**
     * Built in a field initializer with this activity as its view, so callbacks arrive at
     * offerUpdate, onNoUpdate and getViewContext.
     */
    private AutoUpdatePresenter autoUpdatePresenter = new AutoUpdatePresenter(this);
    /**
     * Created in offerUpdate just before DownloadService starts; downloadReceiver updates and
     * dismisses it from progress broadcasts.
     */
    private AlertDialog progressDialog;
    /**
     * Kept so onDestroy can unregister downloadReceiver from the same manager it was registered
     * with.
     */
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RequestCenter is initialised before loadWarningMessage queues its request through it.
        // The receiver is registered before the update check, which can lead to a download.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        RequestCenter.init(this);
        initTabs();
        loadWarningMessage();
        initFragments();
        requestStoragePermissions();
        registerDownloadReceiver();

        autoUpdatePresenter.checkUpdate();
    }

    /**
     * 加载预警消息
     */
    private void loadWarningMessage() {
        // The response is handled on this activity, and its dialogs use Main3Activity.this as
        // their context.
        HttpRequest request = new HttpRequest<ClientResponse<WarningMessage>>("https://api.example/api/configNotice/newest", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                showWarningMessage((ClientResponse<WarningMessage>) response);
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String msg) {
                LogUtility.e(msg);
            }

            public void showWarningMessage(final ClientResponse<WarningMessage> response) {
                // A non-zero result code or a missing body ends handling silently, so no dialog is
                // shown.
                if (response.getResultCode() != 0 || response.getData() == null) {
                    return;
                }
                SharedPreferences sharedPreferences = getSharedPreferences("warning_message", MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // The stored version defaults to -1, so any non-negative version counts as new on
                // first run. Example: stored -1, server "3", so 3 is stored and the dialog shows
                // unless "3_isShow" is false. A non-numeric version makes Integer.parseInt throw
                // NumberFormatException.
                if (sharedPreferences.getInt("message_version", -1) < Integer.parseInt(response.getData().getVersion())) {
                    editor.putInt("message_version", Integer.parseInt(response.getData().getVersion()));
                    editor.apply();
                    // 有新版本的预警消息
                    if (sharedPreferences.getBoolean(response.getData().getVersion() + "_isShow", true)) {
                        new AlertDialog.Builder(Main3Activity.this).setTitle(response.getData().getTitle())
                                .setMessage(response.getData().getContent())
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton("本次消息不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Muting writes "<version>_isShow" = false, which hides this
                                // version on every later launch in either branch. The dialog still
                                // closes, as it would for any button.
                                editor.putBoolean(response.getData().getVersion() + "_isShow", false);
                                editor.apply();
                            }
                        }).show();
                    }
                } else {
                    // 在显示的时候，判断当前的预警信息是否有显示过
                    if (sharedPreferences.getBoolean(response.getData().getVersion() + "_isShow", true)) {
                        new AlertDialog.Builder(Main3Activity.this).setTitle(response.getData().getTitle())
                                .setMessage(response.getData().getContent())
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setNegativeButton("本次消息不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editor.putBoolean(response.getData().getVersion() + "_isShow", false);
                                editor.apply();
                            }
                        }).show();
                    }
                }
            }
        });
        // Sent as a raw body with a JSON content type; the JsonResolver's TypeReference keeps the
        // generic type so the body parses into ClientResponse<WarningMessage>.
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<ClientResponse<WarningMessage>>(new TypeReference<ClientResponse<WarningMessage>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        RequestCenter.addRequest(request, this);
    }

    private void registerDownloadReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Only message_progress is acted on in onReceive.
        intentFilter.addAction("message_progress");
        intentFilter.addAction("image_upload");
        localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each progress broadcast rewrites the dialog text; only the completion broadcast (100,
            // with the file path) closes it and starts installation.
            if (intent.getAction().equals("message_progress")) {
                Download download = intent.getParcelableExtra("download");
                // Each progress broadcast rewrites the dialog text, for example "正在下载：42%". Only a
                // broadcast with progress 100 and a non-null file path closes the dialog and leads
                // on to installation.
                progressDialog.setMessage("正在下载：" + download.getProgress() + "%");
                if (download.getProgress() == 100 && download.getFilePath() != null) {
                    LogUtility.d("File Download Complete");
                    progressDialog.dismiss();
                    // If the check fails, the installer is never started and only a toast reports
                    // it.
                    if (!isSignedLikeThisApp(download.getFilePath())) {
                        LogUtility.e("Downloaded package does not match the installed application");
                        Toast.makeText(Main3Activity.this, "更新包校验失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent_update = new Intent();
                    intent_update.setAction(Intent.ACTION_VIEW);
                    // The downloaded file is handed to the system installer through a file Uri
                    // with the APK MIME type.
                    intent_update.setDataAndType(Uri.fromFile(new File(download.getFilePath())), "application/vnd.android.package-archive");
                    startActivity(intent_update);
                }
            }
        }
    };

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, has this
     * app's package name, and its signature array equals the installed app's element by element in
     * order. A failed parse or a NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver is not left attached after the
        // activity is destroyed.
        localBroadcastManager.unregisterReceiver(downloadReceiver);
    }

    /**
     * 初始化底部Tab
     */
    private void initTabs() {
        // Each tab click sets its own icon to the selected drawable and the other two to
        // unselected, recolours the first and third labels, then shows the fragment at the
        // matching index.
        LinearLayout firstTab = (LinearLayout) findViewById(R.id.main_first_tab);
        LinearLayout secondTab = (LinearLayout) findViewById(R.id.main_second_tab);
        LinearLayout thirdTab = (LinearLayout) findViewById(R.id.main_third_tab);
        final ImageView firstImage = (ImageView) findViewById(R.id.main_first_image);
        final ImageView secondImage = (ImageView) findViewById(R.id.main_second_image);
        final ImageView thirdImage = (ImageView) findViewById(R.id.main_third_image);
        final TextView firstText = (TextView) findViewById(R.id.main_first_text);
        final TextView thirdText = (TextView) findViewById(R.id.main_third_text);
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstImage.setImageDrawable(getResources().getDrawable(R.drawable.index_tab_selected));
                secondImage.setImageDrawable(getResources().getDrawable(R.drawable.auth_tab_unselected));
                thirdImage.setImageDrawable(getResources().getDrawable(R.drawable.card_tab_unselected));
                firstText.setTextColor(Color.parseColor("#4DA6FE"));
                thirdText.setTextColor(Color.parseColor("#949A99"));
                showFragment(0);
                currentTab = 0;
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstImage.setImageDrawable(getResources().getDrawable(R.drawable.index_tab_unselected));
                secondImage.setImageDrawable(getResources().getDrawable(R.drawable.auth_tab_selected));
                thirdImage.setImageDrawable(getResources().getDrawable(R.drawable.card_tab_unselected));
                // Index 1 is cardFragment, following the order set in initFragments.
                showFragment(1);
                currentTab = 1;
                firstText.setTextColor(Color.parseColor("#949A99"));
                thirdText.setTextColor(Color.parseColor("#949A99"));
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstImage.setImageDrawable(getResources().getDrawable(R.drawable.index_tab_unselected));
                secondImage.setImageDrawable(getResources().getDrawable(R.drawable.auth_tab_unselected));
                thirdImage.setImageDrawable(getResources().getDrawable(R.drawable.card_tab_selected));
                showFragment(2);
                currentTab = 2;
                firstText.setTextColor(Color.parseColor("#949A99"));
                thirdText.setTextColor(Color.parseColor("#4DA6FE"));
            }
        });
    }

    /**
     * 申请权限
     */
    private void requestStoragePermissions() {
        // Runtime checks apply only from Android M; below that, install-time grants are assumed
        // and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int isAllowWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int isAllowCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // The request goes out if either permission is missing, but only when no rationale is
            // due for storage. After a storage denial that makes a rationale due, no request is
            // made. Request code 2 is not handled in this activity.
            if (isAllowWriteExternalStorage == PackageManager.PERMISSION_DENIED || isAllowCamera == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 直接申请
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }

            }
        }
    }

    /**
     * Updated by the tab listeners after showFragment; read by onActivityResult.
     */
    private int currentTab = 0;

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Clearing first keeps indexes 0 to 2 valid if this runs again. Showing index 0 here makes
        // the home fragment the first one added.
        fragments.clear();
        homeFragment = new Main3Fragment();
        cardFragment = new SocialCardFragment();
        mineFragment = new MineFragment();
        fragments.add(0, homeFragment);
        fragments.add(1, cardFragment);
        fragments.add(2, mineFragment);
        showFragment(0);
    }

    /**
     * 实现Fragment之间的切换显示
     * @param position 要显示的Fragment的位置
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Leaving any tab other than index 1 resets the static SocialAuthFragment.cameraStarted
        // flag.
        if (position != 1) {
            if (SocialAuthFragment.cameraStarted) {
                SocialAuthFragment.cameraStarted = false;
            }
        }
        // Fragments are added lazily on first display and afterwards only shown or hidden. Because
        // hide and show do not drive lifecycle callbacks, onResume and onPause are called directly
        // on the fragments that become visible or hidden.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (position == i) {
                if (f.isAdded()) {
                    f.onResume();
                } else {
                    transaction.add(R.id.main3_fragment_container, f);
                }
                transaction.show(f);
            } else {
                if (f.isAdded()) {
                    f.onPause();
                    transaction.hide(f);
                }
            }
        }
        // commitAllowingStateLoss does not throw when the commit comes after the activity's state
        // has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (!backPressPending) {
            backPressPending = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The Timer runs on a background thread and clears the flag after 2000 ms, reopening
            // the two-press window.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressPending = false;
                }
            }, 2000);
        } else {
            // Before exiting, userStatus in user_id_preference is set to -1. System.exit then ends
            // the whole process, not just this activity.
            SharedPreferences.Editor editor = getSharedPreferences("user_id_preference", MODE_PRIVATE).edit();
            editor.putInt("userStatus", -1);
            editor.apply();
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null && fragments.size() > 0) {
            // The result goes only to the fragment of the last clicked tab, or index 0 if no tab
            // was clicked.
            Fragment currentFragment = fragments.get(currentTab);
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void offerUpdate(final String downloadUrl) {
        new AlertDialog.Builder(this).setTitle("更新")
                .setMessage("有新版本可用，是否更新\n建议在WLAN下下载更新")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        progressDialog = new AlertDialog.Builder(Main3Activity.this).setTitle("自动更新").setMessage("正在下载...").setCancelable(true).show();
                        Intent download = new Intent(Main3Activity.this, DownloadService.class);
                        download.putExtra("downloadUrl", downloadUrl);
                        startService(download);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    public void onNoUpdate() {

    }


    @Override
    public Context getViewContext() {
        return this;
    }
}
