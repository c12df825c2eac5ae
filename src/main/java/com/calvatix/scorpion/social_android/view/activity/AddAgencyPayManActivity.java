/*
 * Form that adds a person for an agency by ID or employee number, plus a name where that field is
 * shown. The button calls presenter.addAgent(), which reads the inputs back through the
 * IAgencyAuthView getters and reports through onAddSuccess or showError. The insuranceType extra
 * decides which fields appear and is also handed to the presenter. The list, status, search and
 * delete members are left empty because this screen only adds.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.presenter.AgencyAuthPresenter;
import com.calvatix.scorpion.social_android.view.IAgencyAuthView;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.utility.DialogUtility;

import java.util.List;

public class AddAgencyPayManActivity extends Base3Activity implements IAgencyAuthView {
    private TextInputLayout                  idNumberLayout;
    private TextInputLayout                  nameLayout;
    private AgencyAuthPresenter              presenter;
    private String                           insuranceType;

    /**
     * The presenter gets this activity before onCreate runs, so its getters only work once
     * initViews has found the layouts.
     */
    public AddAgencyPayManActivity() {
        presenter = new AgencyAuthPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_agency_pay);

        // A missing extra leaves this null, and the equals calls in initViews then throw
        // NullPointerException.
        insuranceType = getIntent().getStringExtra("insuranceType");

        configureTitleBar("添加常用人",true,false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAgencyPayManActivity.this.finish();
            }
        });

        initViews();
    }

    private void initViews() {
        idNumberLayout = (TextInputLayout) findViewById(R.id.add_agency_id_number);
        nameLayout = (TextInputLayout) findViewById(R.id.add_agency_name);
        Button button = (Button) findViewById(R.id.action_query_and_add_agency);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addAgent();

            }
        });

        // Types "3" and "1" hide the name and turn the ID field into an employee-number field; "2"
        // only hides the name; any other value shows both fields.
        if (insuranceType.equals("3")||insuranceType.equals("1")) {
            nameLayout.setVisibility(View.GONE);
            idNumberLayout.setHint("请输入企业职工号");
        }else if(insuranceType.equals("2")){
            nameLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No break: after finish() the call still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getAgencyType() {
        return getIntent().getStringExtra("agencyType");
    }

    @Override
    public String getAgencyStatus() {
        return null;
    }

    @Override
    public void showAgencyList(List<AgencyProcessBean> agencyProcesses) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String errorMsg) {
        DialogUtility.alert(this,"错误",errorMsg,"确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public String getIdNumber() {
        // Empty input gives "" and anything else is trimmed, so "  123 " becomes "123" and
        // whitespace-only input also ends up as "".
        return TextUtils.isEmpty(idNumberLayout.getEditText().getText()) ? "" : idNumberLayout.getEditText().getText().toString().trim();
    }

    @Override
    public String getName() {
        // Read even when the field is hidden; with nothing typed it gives "".
        return TextUtils.isEmpty(nameLayout.getEditText().getText()) ? "" : nameLayout.getEditText().getText().toString().trim();
    }

    @Override
    public void onAddSuccess(AgencyProcessBean agencyProcess) {
        // Toasts the added person's name and closes the form.
        Toast.makeText(this, agencyProcess.getUserName() + " 添加成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDeleteSuccess() {

    }

    @Override
    public String getSearchKeyword() {
        return null;
    }

    @Override
    public String getInsuranceType() {
        return insuranceType;
    }
}
