/*
 * Form for adding a person to be pension-certified. A scrollable tab row picks the insurance type,
 * and that type decides which input fields are shown and which hint the ID field carries. The add
 * button hands off to AgencyAuthPresenter. The activity acts as that presenter's view: it answers
 * the IAgencyAuthView getters from its fields and form inputs, shows errors in an alert, and
 * closes itself on a successful add.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.presenter.AgencyAuthPresenter;
import com.calvatix.scorpion.social_android.view.IAgencyAuthView;
import com.quavetor.android.androidlibrary.utility.DialogUtility;

import java.util.List;

public class AddAgencyAuthManActivity extends Base3Activity implements IAgencyAuthView {

    private TextInputLayout socialNumberLayout;
    private TextInputLayout nameLayout;

    /**
     * Built with this activity as its view, so presenter calls read this screen's getters and
     * report back through showError and onAddSuccess.
     */
    private AgencyAuthPresenter presenter = new AgencyAuthPresenter(this);

    /**
     * Holds the code of the selected tab: "0" urban-rural resident, "1" flexible employment, "3"
     * enterprise employee. It starts at "0" to match the first tab, which the listener is not told
     * about at start-up.
     */
    private String insuranceType = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_auth_man);
        configureTitleBar("添加认证人员", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tabs are built first; the following call then lays out the fields for the default type
        // "0".
        setupTabs();
        updateFieldsForType();
    }

    /**
     * Runs on every tab change, so it looks up the views and re-attaches the add button's click
     * listener each time, not only once. Only the name field is ever hidden; the ID field is
     * always left visible.
     */
    private void updateFieldsForType() {
        socialNumberLayout = (TextInputLayout) findViewById(R.id.add_auth_social_number);
        nameLayout = (TextInputLayout) findViewById(R.id.add_auth_name);

        Button addButton = (Button) findViewById(R.id.action_add_agency);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addAgent();
            }
        });

        // For the flexible-employment and enterprise-employee types, the name is hidden and the ID
        // field asks for an enterprise employee number.
        if (insuranceType.equals("3") ||//企业职工社保
                insuranceType.equals("1")//灵活就业社保
                ) {
            nameLayout.setVisibility(View.GONE);
            socialNumberLayout.setHint("请输入企业职工号");
        } else if (insuranceType.equals("2"))
        {
            // Type "2" hides the name but leaves the ID hint as it was. None of the three tabs
            // sets this value.
            nameLayout.setVisibility(View.GONE);
        } else {
            // The resident type (and any other value) shows both fields and asks for an
            // identity-card number.
            nameLayout.setVisibility(View.VISIBLE);
            socialNumberLayout.setVisibility(View.VISIBLE);
            socialNumberLayout.setHint("请输入身份证号");
        }
    }

    private void setupTabs() {
        TabLayout insuranceTypeTab = (TabLayout) findViewById(R.id.insurance_type_tab);

        // The titles read: urban-rural resident, flexible employment and enterprise employee
        // pension certification. The listener below matches selected tabs against these exact
        // strings.
        final String[] tabTitles = new String[]{"城乡居民养老认证", "灵活就业养老认证", "企业职工养老认证"};

        insuranceTypeTab.setTabMode(TabLayout.MODE_SCROLLABLE);

        insuranceTypeTab.addTab(insuranceTypeTab.newTab().setText(tabTitles[0]));
        insuranceTypeTab.addTab(insuranceTypeTab.newTab().setText(tabTitles[1]));
        insuranceTypeTab.addTab(insuranceTypeTab.newTab().setText(tabTitles[2]));

        insuranceTypeTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps by tab text rather than position. The third tab yields "3", not "2", and a
                // tab whose text matches no title leaves the type unchanged.
                if (tab.getText().toString().equals(tabTitles[0])) {
                    //城乡居民
                    insuranceType = "0";
                } else if (tab.getText().toString().equals(tabTitles[1])) {
                    //灵活就业
                    insuranceType = "1";
                } else if (tab.getText().toString().equals(tabTitles[2])) {
                    //企业职工
                    insuranceType = "3";
                }
                updateFieldsForType();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public String getAgencyType() {
        // Fixed at "1", the same value ChangePayManActivity treats as the certifier list, as
        // opposed to "0" for payers.
        return "1";
    }

    @Override
    public String getAgencyStatus() {
        // This screen neither lists nor filters, so the status, list and keyword callbacks are
        // left empty or null.
        return null;
    }

    @Override
    public void showAgencyList(List<AgencyProcessBean> agencyProcessBeanList) {

    }

    @Override
    public Context getContext() {
        return AddAgencyAuthManActivity.this;
    }

    @Override
    public String getInsuranceType() {
        return insuranceType;
    }

    @Override
    public void showError(String errMessage) {
        // Shows the presenter's message in an alert titled "Error" whose confirm button only
        // dismisses it.
        DialogUtility.alert(AddAgencyAuthManActivity.this, "错误", errMessage, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public String getIdNumber() {
        // An empty field gives ""; otherwise the text is trimmed, so input of only spaces also
        // ends up as "".
        return TextUtils.isEmpty(socialNumberLayout.getEditText().getText()) ? "" : socialNumberLayout.getEditText().getText().toString().trim();
    }

    @Override
    public String getName() {
        // Same rule as the ID number: "" when empty, trimmed text otherwise. The name is still
        // read when its field is hidden.
        return TextUtils.isEmpty(nameLayout.getEditText().getText()) ? "" : nameLayout.getEditText().getText().toString().trim();
    }

    @Override
    public String getSearchKeyword() {
        return null;
    }

    @Override
    public void onAddSuccess(AgencyProcessBean agencyProcessBean) {
        // Toasts "<name> added successfully" using the name from the returned bean, then closes
        // the form.
        Toast.makeText(AddAgencyAuthManActivity.this, agencyProcessBean.getUserName() + " 添加成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDeleteSuccess() {

    }
}
