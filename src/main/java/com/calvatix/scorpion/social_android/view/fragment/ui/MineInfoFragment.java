/*
 * Shows the personal-info page: the app's version name, the logged-in user's name and masked card
 * number, a numbered list of selected items that can be collapsed, a link to the personal-info
 * screen, and an update check. Checking for updates goes through AutoUpdatePresenter. The
 * presenter reports back through the IAutoUpdateView callbacks, offerUpdate or onNoUpdate, and
 * getViewContext gives it the hosting activity.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.AutoUpdatePresenter;
import com.calvatix.scorpion.social_android.util.OthersUtils;
import com.calvatix.scorpion.social_android.view.IAutoUpdateView;
import com.calvatix.scorpion.social_android.view.activity.PersonalInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;

public class MineInfoFragment extends BaseFragment implements IAutoUpdateView{

    /**
     * Tracks whether the message container is shown; starting at true, the first tap on the
     * clicker hides it.
     */
    boolean msgVisible = true;
    /**
     * Built at field initialisation with this fragment as its view, so the presenter's callbacks
     * land in offerUpdate and onNoUpdate below.
     */
    private AutoUpdatePresenter updatePresenter = new AutoUpdatePresenter(this);
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_info, container, false);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        //查看版本
        String versionName = null;
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returning here skips everything below, so no texts are set and none of the click
            // listeners are attached.
            return;
        }
        //版本名
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }

        ((AppCompatTextView) view.findViewById(R.id.version_code_text)).setText(versionName);

        AppCompatTextView nameText = view.findViewById(R.id.mine_info_name);
        AppCompatTextView idText = view.findViewById(R.id.mine_info_idnumber);
        if(AppSingleton.getInstance().getLoggedIn()){
            nameText.setText(AppSingleton.getInstance().getUserBaseInfo().getUserName());
            String idFullNumber = AppSingleton.getInstance().getUserBaseInfo().getIdNumber();
            // Keeps characters 0-5, puts 8 asterisks, then keeps everything from index 14 on. For
            // example, an 18-character number gives 6 + 8 + 4 = 18 characters. The value must be
            // at least 14 characters long.
            String idSimpleNumber = idFullNumber.substring(0,6) + "********" + idFullNumber.substring(14, idFullNumber.length());
            idText.setText("社保卡号：" + idSimpleNumber);
        } else {
            // When logged out, only the name line changes; the id text keeps its layout default.
            nameText.setText("请先前往首页进行登陆");
        }

        final LinearLayout msgContainer = view.findViewById(R.id.mine_msg_container);
        // Each item becomes a TextView numbered from 1, for example "1.first", with 16sp text and
        // 8-pixel margins, added under any views already in the container.
        if(AppSingleton.getInstance().getSelectedItems() != null){
            for (int i = 0; i < AppSingleton.getInstance().getSelectedItems().size(); i++) {
                TextView msg = new TextView(getContext());
                msg.setText((i + 1) + "." + AppSingleton.getInstance().getSelectedItems().get(i));
                msg.setBackgroundResource(R.drawable.bottom_line);
                msg.setTextSize(16);
                LinearLayout.LayoutParams msgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                msgParam.setMargins(8,8,8,8);
                msg.setLayoutParams(msgParam);
                msgContainer.addView(msg);
            }
        }

        view.findViewById(R.id.mine_msg_clicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between GONE and VISIBLE on each tap and records the new state in
                // msgVisible.
                if(msgVisible){
                    msgContainer.setVisibility(View.GONE);
                    msgVisible = false;
                } else {
                    msgContainer.setVisibility(View.VISIBLE);
                    msgVisible = true;
                }
            }
        });

        view.findViewById(R.id.mine_personal_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The personal-info screen opens only when checkLogin returns true.
                if(OthersUtils.checkLogin(getContext(),null))
                {
                    startActivity(new Intent(getContext(), PersonalInfoActivity.class));
                }
            }
        });

        view.findViewById(R.id.checkout_new_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back asynchronously through offerUpdate or onNoUpdate.
                updatePresenter.checkUpdate();
            }
        });
    }
    /**
     * The cast requires the host activity to be Main3Activity; any other host throws
     * ClassCastException when an update is offered.
     */
    @Override
    public void offerUpdate(String downloadUrl)
    {
        ((Main3Activity) getActivity()).offerUpdate(downloadUrl);
    }

    @Override
    public void onNoUpdate() {
        // Shown when the presenter finds no newer version.
        DialogUtility.alert(getContext(), "暂无更新");
    }

    /**
     * Returns the hosting activity, which the presenter uses as its context.
     */
    @Override
    public Context getViewContext() {
        return getActivity();
    }
}
