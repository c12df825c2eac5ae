/*
 * Lets a user change the area details of the medical insurance account passed in the launching
 * intent: it shows the current address and sends an update once a new area is picked. A bottom
 * sheet holds three linked columns. Their click handlers request child groups through loadGroups,
 * and the shared selectorLevel field decides which column receives each returned list; for
 * students, loadSchoolList fills the third column with schools instead. Each click stores a name
 * in the province, city, district, community, street or school fields. After a confirmation
 * dialog, submitAddressChange reads those fields, and a successful update shows the server's
 * account and closes the screen.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.SampleRecyclerAdapter;
import com.calvatix.scorpion.social_android.bean.AreaBean;
import com.calvatix.scorpion.social_android.bean.UserMedicalInsuranceAccount;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.custom.ItemDivider;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class ModifyAddrActivity extends AppCompatActivity {
    /**
     * Account received under the "medicalInfo" extra. It must be present, because initViews and
     * the click handlers dereference it. A successful update replaces it with the copy the server
     * returns.
     */
    private UserMedicalInsuranceAccount medicalAccount;

    /**
     * Reassigned on every showAreaSelector call, so these always refer to the columns of the most
     * recently built bottom sheet.
     */
    private RecyclerView firstSelector, secondSelector, thirdSelector;
    private SampleRecyclerAdapter provinceAdapter, cityAdapter, districtAdapter;
    private AppCompatTextView addrInfoView;
    /**
     * Column of the last click: 0 for the first column, 1 for the second, 2 for the third. The
     * loadGroups response handler reads it to pick which adapter gets the new list.
     */
    private int selectorLevel = 0;
    /**
     * Names picked in the selector, kept until a later pick overwrites them; submitAddressChange
     * sends city, district, street, community and, if set, school from here.
     */
    private String province, city, district, community, street, school;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_addr);
        // The cast assumes the launching intent stored a UserMedicalInsuranceAccount under
        // "medicalInfo".
        medicalAccount = (UserMedicalInsuranceAccount) getIntent().getSerializableExtra("medicalInfo");

        setupActionBar();
        initViews();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("信息校正");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        addrInfoView = (AppCompatTextView) findViewById(R.id.current_addr_info);

        // For accounts whose user attribute is the student value, the address line ends with the
        // school; for all others it ends with the street. The same rule is applied again after a
        // successful update.
        if (medicalAccount.getUserAttribute().equals("学生"))
            addrInfoView.setText(medicalAccount.getCity() + medicalAccount.getArea() +
                    medicalAccount.getCommunity() + medicalAccount.getSchool());
        else
            addrInfoView.setText(medicalAccount.getCity() + medicalAccount.getArea() +
                    medicalAccount.getCommunity() + medicalAccount.getStreet());

        findViewById(R.id.action_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAreaSelector();
            }
        });

        // The confirm dialog's positive button submits and then dismisses. Its negative button
        // only dismisses, so the picked fields stay intact for a later attempt.
        findViewById(R.id.action_addr_confirm_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogUtility.confirm(ModifyAddrActivity.this, null, "确认修改？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitAddressChange();
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 提交地址更改
     */
    private void submitAddressChange() {
        // The dialog is closed on every outcome: by the failure callback, by handleResponse, or at
        // once when there is no network.
        final ProgressDialog progressDialog = DialogUtility.createProgressDialog(this, "正在为您修改信息...");
        progressDialog.show();

        HttpRequest<ClientResponse<UserMedicalInsuranceAccount>> request = new HttpRequest<>("https://service.example/api/userMedicalInsurance/updateMedicalByIdNumber",
                new HttpServiceListener<ClientResponse<UserMedicalInsuranceAccount>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<UserMedicalInsuranceAccount> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer statusCode, String statusMsg) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ModifyAddrActivity.this, "网络请求出错，请重试", Toast.LENGTH_SHORT).show();
                        LogUtility.e("修改信息失败" + statusMsg);
                    }

                    public void handleResponse(ClientResponse<UserMedicalInsuranceAccount> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Result code 0 means success. Any other code leaves the activity open and
                        // shows the server's message.
                        if (response.getResultCode() == 0) {
                            // The server's account replaces the local one, so the address line is
                            // rebuilt from the saved values rather than from the selector fields,
                            // just before finish closes the screen.
                            medicalAccount = response.getData();
                            if (medicalAccount.getUserAttribute().equals("学生"))
                                addrInfoView.setText(medicalAccount.getCity() + medicalAccount.getArea() +
                                        medicalAccount.getCommunity() + medicalAccount.getSchool());
                            else
                                addrInfoView.setText(medicalAccount.getCity() + medicalAccount.getArea() +
                                        medicalAccount.getCommunity() + medicalAccount.getStreet());
                            Toast.makeText(ModifyAddrActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                            finish();
                        } else {
                            Toast.makeText(ModifyAddrActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // The account is identified by its ID number, and the selector's district is sent under
        // the "area" key.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("idNumber", medicalAccount.getIdNumber());
        // School is sent only when one was picked in the third column. The other four address
        // fields are set whether or not the selector filled them.
        if (!TextUtils.isEmpty(school))
            request.setParam("school", school);
        request.setParam("city", city);
        request.setParam("area", district);
        request.setParam("street", street);
        request.setParam("community", community);

        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserMedicalInsuranceAccount>>() {
        }));

        // Without a network the request is never queued: the progress dialog is closed and a toast
        // is shown.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            progressDialog.dismiss();
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAreaSelector() {
        // A new dialog, three columns and three adapters are built on each call, so earlier picks
        // are not shown in the columns again, although the name fields keep their values.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.linked_selector, null);
        firstSelector = (RecyclerView) dialogLayout.findViewById(R.id.first_selector);
        secondSelector = (RecyclerView) dialogLayout.findViewById(R.id.second_selector);
        thirdSelector = (RecyclerView) dialogLayout.findViewById(R.id.third_selector);

        firstSelector.setLayoutManager(new LinearLayoutManager(this));
        firstSelector.setItemAnimator(new DefaultItemAnimator());
        firstSelector.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));
        secondSelector.setLayoutManager(new LinearLayoutManager(this));
        secondSelector.setItemAnimator(new DefaultItemAnimator());
        secondSelector.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));
        thirdSelector.setLayoutManager(new LinearLayoutManager(this));
        thirdSelector.setItemAnimator(new DefaultItemAnimator());
        thirdSelector.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));

        bottomSheetDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        bottomSheetDialog.setContentView(dialogLayout);
        bottomSheetDialog.setTitle("选择地区");

        // The adapters are created in the show listener so that their click handlers can dismiss
        // this particular dialog through dialogInterface.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                firstSelector.setLayoutManager(new LinearLayoutManager(ModifyAddrActivity.this));
                List<AreaBean> firstSelectorList = new ArrayList<>();
                List<AreaBean> secondSelectorList = new ArrayList<>();
                List<AreaBean> thirdSelectorList = new ArrayList<>();
                AreaBean areaBean = new AreaBean(); // 初始化省份为山西
                areaBean.setGroup_name("山西省");
                areaBean.setId(1L);
                areaBean.setParent_id(0L);
                // The first column starts with one hand-built entry with id 1 and parent id 0;
                // every other entry comes from server responses.
                firstSelectorList.add(areaBean);

                // Clicks here set province for parent id 0 and community for parent id 3, then set
                // selectorLevel to 0 so the child list lands in the second column. Example:
                // tapping the seed entry calls loadGroups(1), and the returned groups fill the
                // second column.
                provinceAdapter = new SampleRecyclerAdapter(ModifyAddrActivity.this, firstSelectorList) {
                    @Override
                    public void onAreaClick(AreaBean bean) {
                        loadGroups(bean.getId());
                        if (bean.getParent_id() == 0)
                            province = bean.getGroup_name();
                        else if (bean.getParent_id() == 3) {
                            community = bean.getGroup_name();
                        }
                        selectorLevel = 0;
                    }
                };
                // A student's pick whose parent id is not 1 stores the street and loads schools.
                // Any pick with parent id 1 stores the city and, because selectorLevel is 1, sends
                // its children to the third column. A non-student pick with parent id 4 or more
                // stores the street, shows the summary and closes the sheet.
                cityAdapter = new SampleRecyclerAdapter(ModifyAddrActivity.this, secondSelectorList) {
                    @Override
                    public void onAreaClick(AreaBean bean) {
                        // A student's street loads the school list below, not its child groups,
                        // which would fill the same third column.
                        if (!medicalAccount.getUserAttribute().equals("学生") || bean.getParent_id() == 1)
                            loadGroups(bean.getId());

                        selectorLevel = 1;

                        if (medicalAccount.getUserAttribute().equals("学生")
                                && bean.getParent_id() != 1) {
                            loadSchoolList();
                            street = bean.getGroup_name();
                        } else if (bean.getParent_id() == 1) {
                            city = bean.getGroup_name();
                        } else if (bean.getParent_id() >= 4) {
                            street = bean.getGroup_name();

                            // This local view shadows the addrInfoView field. It fills the
                            // separate modified_addr view, which is made visible only once a
                            // selection completes.
                            AppCompatTextView addrInfoView = (AppCompatTextView) findViewById(R.id.modified_addr);
                            addrInfoView.setVisibility(View.VISIBLE);
                            addrInfoView.setText(province + "," + city + "," + district
                                    + "," + community + "," + street);
                            dialogInterface.dismiss();
                        }
                    }
                };
                // An entry with parent id 2 stores the district. Because selectorLevel is 2, the
                // loadGroups response then clears the second and third columns and refills the
                // first. Any other entry is taken as the school pick, after which the summary is
                // shown and the sheet closes.
                districtAdapter = new SampleRecyclerAdapter(ModifyAddrActivity.this, thirdSelectorList) {
                    @Override
                    public void onAreaClick(AreaBean bean) {
                        selectorLevel = 2;
                        // The null check must come first, because comparing the Long with 2
                        // unboxes it and would throw on an entry without a parent id.
                        if (bean.getParent_id() != null && bean.getParent_id() == 2) {
                            loadGroups(bean.getId());
                            district = bean.getGroup_name();
                        } else {
                            // School entries are read through getName, not getGroup_name.
                            school = bean.getName();
                            AppCompatTextView addrInfoView = (AppCompatTextView) findViewById(R.id.modified_addr);
                            addrInfoView.setVisibility(View.VISIBLE);
                            // On the student path the summary lists street before community,
                            // unlike the non-student summary in the second column.
                            addrInfoView.setText(province + "," + city + "," + district
                                    + "," + street + "," + community + "," + school);
                            dialogInterface.dismiss();
                        }
                    }
                };
                firstSelector.setAdapter(provinceAdapter);
                secondSelector.setAdapter(cityAdapter);
                thirdSelector.setAdapter(districtAdapter);
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Fetches the school list, sending only the token. On result code 0 the list always replaces
     * the third column, whatever selectorLevel holds. Other codes and Volley errors only show a
     * toast.
     */
    private void loadSchoolList() {
        HttpRequest<ClientResponse<List<AreaBean>>> request = new HttpRequest<>("https://service.example/api/userMedicalInsurance/getSchoolList",
                new Response.Listener<ClientResponse<List<AreaBean>>>() {
                    @Override
                    public void onResponse(ClientResponse<List<AreaBean>> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ClientResponse<List<AreaBean>> response) {
                        if (response.getResultCode() == 0) {
                            districtAdapter.replaceAreas(response.getData());
                        } else {
                            Toast.makeText(ModifyAddrActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts get their own message; every other VolleyError has its message appended
                // to the generic failure text.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ModifyAddrActivity.this, "获取数据超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ModifyAddrActivity.this, "数据获取失败" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<AreaBean>>>() {
        }));
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");

        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the child groups of parent_id; which column receives them is decided only when the
     * response is handled.
     */
    private void loadGroups(Long parent_id) {
        HttpRequest<ClientResponse<List<AreaBean>>> request = new HttpRequest<>("https://service.example/api/sysBpsGroup/getGroup",
                new Response.Listener<ClientResponse<List<AreaBean>>>() {
                    @Override
                    public void onResponse(ClientResponse<List<AreaBean>> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ClientResponse<List<AreaBean>> response) {
                        // selectorLevel is read here, not captured when the request is built, so
                        // the list goes to the column matching the latest click when this runs.
                        // Case 2 sends the chain back to the first column. For example, picking a
                        // district empties columns two and three and lists the district's children
                        // in column one, where a click on a parent-id-3 entry then stores the
                        // community.
                        switch (selectorLevel) {
                            case 0:
                                cityAdapter.replaceAreas(response.getData());
                                break;
                            case 1:
                                districtAdapter.replaceAreas(response.getData());
                                break;
                            case 2:
                                cityAdapter.replaceAreas(new ArrayList<AreaBean>());
                                districtAdapter.replaceAreas(new ArrayList<AreaBean>());
                                provinceAdapter.replaceAreas(response.getData());
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ModifyAddrActivity.this, "获取数据超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ModifyAddrActivity.this, "数据获取失败" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<AreaBean>>>() {
        }));
        // The parent id is the only parameter sent.
        request.setParam("id", parent_id);

        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Without a network the request is not queued, and the columns keep their current lists.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
