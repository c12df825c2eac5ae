/*
 * Acts as the IAgencyPayView of an AgencyPayPresenter, which is handed this fragment. The gain
 * methods expose the chosen agency type and the typed ID and name, and the show methods take
 * results back. The selected tab and the manage toggle are the shared state. Every change to
 * either, and every successful add or delete, goes through loadMembers, so the list is rebuilt
 * from the presenter's answer rather than edited in place. Rows report taps and deletes back here
 * through the two listener interfaces.
 */
package com.calvatix.scorpion.social_android.view.fragment.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.AuthMemberListAdapter;
import com.calvatix.scorpion.social_android.adapter.MemberListAdapter;
import com.calvatix.scorpion.social_android.adapter.listener.AgencyActionListener;
import com.calvatix.scorpion.social_android.adapter.listener.DeleteActionListener;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.AgencyPayPresenter;
import com.calvatix.scorpion.social_android.view.IAgencyPayView;
import com.calvatix.scorpion.social_android.view.activity.PayActivity;
import com.calvatix.scorpion.social_android.view.activity.PaySocialActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.RetiredAuthInfoActivity;
import com.calvatix.scorpion.social_android.view.fragment.BaseFragment;
import com.quavetor.android.androidlibrary.utility.DialogUtility;

import java.util.List;

/**
 * 我帮办的：列出、添加、删除我代缴（agencyType "0"）或代办认证（"1"）的人员。
 */
public class MyAgencyInfoFragment extends BaseFragment implements IAgencyPayView, AgencyActionListener, DeleteActionListener {

    /**
     * Built with this fragment before any view exists; gainSocialNumber and gainRealName read
     * idNumberInput and nameInput, which stay null until onCreateView has run.
     */
    private AgencyPayPresenter presenter = new AgencyPayPresenter(this);
    private ListView memberList;
    private AppCompatEditText idNumberInput;
    private AppCompatEditText nameInput;
    /**
     * Holds the selected tab's position as a string. "0" matches the first tab, and the tab
     * listener is attached only after both tabs are added, so that first selection never reaches
     * onTabSelected and this default is what the initial load uses.
     */
    private String agencyType = "0";
    /**
     * Read only when showMemberList builds an adapter, so a change takes effect through the reload
     * that follows it.
     */
    private boolean isManage = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_agency_info, container, false);
        memberList = view.findViewById(R.id.agency_member_list);
        idNumberInput = view.findViewById(R.id.agency_id_number_input);
        nameInput = view.findViewById(R.id.agency_name_input);

        TabLayout typeTab = view.findViewById(R.id.agency_type_tab);
        typeTab.addTab(typeTab.newTab().setText("我帮缴费的"));
        typeTab.addTab(typeTab.newTab().setText("我帮认证的"));
        typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the agency type: 0 pay, 1 auth.
                agencyType = String.valueOf(tab.getPosition());
                loadMembers();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        view.findViewById(R.id.action_add_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.doAddMember();
            }
        });

        final Button manageButton = view.findViewById(R.id.action_manage_member);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and relabels the button, "完成" while managing and "管理" otherwise;
                // the reload then builds an adapter carrying the new flag.
                isManage = !isManage;
                manageButton.setText(isManage ? "完成" : "管理");
                loadMembers();
            }
        });

        // The first load, for type "0", since no tab callback fires while the view is being built.
        loadMembers();
        return view;
    }

    private void loadMembers() {
        // Nothing is requested when no one is logged in, so the list keeps whatever adapter it
        // had, none on a first show.
        if (AppSingleton.getInstance().getLoggedIn()) {
            presenter.loadMemberList();
        }
    }

    @Override
    public String gainAgencyType() {
        return agencyType;
    }

    @Override
    public String gainSocialNumber() {
        // Trimmed, so input of spaces only comes back as an empty string; nameInput is read the
        // same way.
        return idNumberInput.getText().toString().trim();
    }

    @Override
    public String gainRealName() {
        return nameInput.getText().toString().trim();
    }

    /**
     * No status filter, so every status is listed.
     */
    @Override
    public String gainStatus() {
        return null;
    }

    @Override
    public void showAddSuccess(AgencyProcessBean member) {
        // The toast names the member, both inputs are cleared for the next entry, and the list is
        // reloaded so the new member shows up.
        Toast.makeText(getContext(), member.getUserName() + " 添加成功", Toast.LENGTH_SHORT).show();
        idNumberInput.setText(null);
        nameInput.setText(null);
        loadMembers();
    }

    @Override
    public void showError(String inMsg) {
        DialogUtility.alert(getContext(), inMsg);
    }

    @Override
    public Context loadThisContext() {
        return getContext();
    }

    @Override
    public void showMemberList(List<AgencyProcessBean> agencyList) {
        // A new adapter replaces the old one on every call, built with the current isManage. Auth
        // rows route their failed-auth tap to onProcessSelected like any other pick, and both
        // adapters report picks and deletes to this fragment.
        if (agencyType.equals("1")) {
            AuthMemberListAdapter adapter = new AuthMemberListAdapter(getContext(), agencyList, isManage) {
                @Override
                public void authFailClick(AgencyProcessBean memberbean) {
                    onProcessSelected(memberbean);
                }
            };
            adapter.setAgencyActionListener(this);
            adapter.setDeleteActionListener(this);
            memberList.setAdapter(adapter);
        } else {
            MemberListAdapter adapter = new MemberListAdapter(getContext(), agencyList, isManage);
            adapter.setAgencyActionListener(this);
            adapter.setDeleteActionListener(this);
            memberList.setAdapter(adapter);
        }
    }

    @Override
    public void showDeleteSuccess() {
        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
        loadMembers();
    }

    /**
     * Auth members go to the retirement auth screen; pay members to the pay screen of their
     * insurance type, as AgencyActivity does.
     */
    @Override
    public void onProcessSelected(AgencyProcessBean bean) {
        // For pay members, insuranceType "0" opens PayActivity with "城乡居民". "1" opens
        // PaySocialActivity with "灵活就业" and type "1". Any other value, such as "2", opens
        // PaySocialActivity with "医疗保险" and type "2".
        if (agencyType.equals("1")) {
            startActivity(new Intent(getContext(), RetiredAuthInfoActivity.class)
                    .putExtra("agencyBean", bean).putExtra("helpType", 1));
        } else if (bean.getInsuranceType().equals("0")) {
            startActivity(new Intent(getContext(), PayActivity.class)
                    .putExtra("agencyBean", bean).putExtra("title", "缴费操作")
                    .putExtra("subtitle", "城乡居民").putExtra("insuranceType", "0"));
        } else {
            boolean flexible = bean.getInsuranceType().equals("1");
            startActivity(new Intent(getContext(), PaySocialActivity.class)
                    .putExtra("agencyBean", bean).putExtra("title", "缴费操作")
                    .putExtra("subtitle", flexible ? "灵活就业" : "医疗保险")
                    .putExtra("insuranceType", flexible ? "1" : "2"));
        }
    }

    @Override
    public void onDeleteAction(final AgencyProcessBean bean) {
        // Deletion happens only from the positive button, which closes the dialog and then asks
        // the presenter to delete by the member's id; the negative button only closes it.
        DialogUtility.confirm(getContext(), "删除", "确认删除 " + bean.getUserName() + " ?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.deleteMember(bean.getId());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
