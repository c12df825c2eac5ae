/*
 * Collects an insurance enrollment profile, made of personal details, a registered address, a
 * contact address and four camera photos, and then posts it. The photos are the ID card front and
 * back and two household-register pages. Taking the front ID photo uploads it at once and sends
 * its URL to a recognition endpoint, which fills in the name, ID number and nationality.
 * Submitting validates the form, shows a disclaimer, and then chains the other three uploads
 * through uploadStep, where each success starts the next and the last one calls submitProfile.
 * Both address pickers share one three-column bottom sheet whose columns are refilled by loadAreas
 * according to areaLevel. A text watcher copies the registered address into the contact address
 * fields.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.Constants;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.SampleRecyclerAdapter;
import com.calvatix.scorpion.social_android.bean.AreaBean;
import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.util.ImageUtil;
import com.calvatix.scorpion.social_android.util.OthersUtils;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.calvatix.scorpion.social_android.view.custom.ItemDivider;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.MultipartRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher so the registered street, community and detailed-address fields share one
 * listener, onTextChanged, which mirrors them into the contact address fields.
 */
public class CompleteUserInfoActivity extends Base3Activity implements TextWatcher {
    private ImageView frontIdCardImage;
    private ImageView backIdCardImage;
    /**
     * Compressed previews of the ID card photos, also used as the upload source; a null value
     * means the photo has not been taken, and validateAndSubmit checks for that.
     */
    private Bitmap frontIdCardBitmap;
    private Bitmap backIdCardBitmap;
    /**
     * Each camera request has its own target Uri, so onActivityResult can tell which file the
     * camera wrote to.
     */
    private Uri frontPhotoUri;
    private Uri backPhotoUri;
    private ProgressDialog progressDialog;
    private TextInputLayout nameLayout;
    private TextInputLayout idNumberLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout remarkLayout;
    private TextInputLayout communityLayout;
    private TextInputLayout zipCodeLayout;
    private TextInputLayout streetLayout;
    private TextInputLayout liveStreetLayout;
    private TextInputLayout liveCommunityLayout;
    private TextInputLayout userAddressLayout;
    private TextInputLayout liveAddressLayout;
    private TextInputLayout accountNoLayout;
    private String nation;
    /**
     * Path restored from the "path" key in onCreate; onActivityResult reads it for the front ID
     * photo when frontPhotoUri is null after the activity was recreated.
     */
    private String savedPhotoPath;
    /**
     * Names picked in the area selector. The register fields are filled when the picker runs at
     * level 0 and the contact fields at level 1; each triple is joined with commas for display and
     * sent as request params.
     */
    private String registerProvince;
    private String registerCity;
    private String registerArea;
    private String contactProvince;
    private String contactCity;
    private String contactArea;
    /**
     * Hold the spinner's displayed text, so the placeholder entry "请选择" is compared literally
     * during validation and submission.
     */
    private String maritalStatus;
    private String familyType;
    private String ginsengType;
    /**
     * Image URLs returned by the upload endpoint, filled in uploadStep order 1 to 4; all four must
     * be non-empty before submitProfile runs.
     */
    private String idCardFrontUrl;
    private String idCardBackUrl;
    private String homePageUrl1;
    private String homePageUrl2;
    private AppCompatSpinner nationalSpinner;
    private AppCompatSpinner socialGroupSpinner;
    private AppCompatSpinner accountTypeSpinner;
    private AppCompatSpinner maritalStatusSpinner;
    private TextView personAccountAreaView;
    /**
     * Dialog, columns and adapters are rebuilt on every showAreaSelector call, so each opening
     * starts again from the root area.
     */
    private BottomSheetDialog areaSelectorDialog;
    private RecyclerView firstSelectorView;
    private RecyclerView secondSelectorView;
    private RecyclerView thirdSelectorView;
    private SampleRecyclerAdapter firstLevelAdapter;
    private SampleRecyclerAdapter secondLevelAdapter;
    private SampleRecyclerAdapter thirdLevelAdapter;
    private TextView addressSelectorView;
    /**
     * Resolves to 258 and 259, following the literal 256 and 257 used for the ID card front and
     * back; the four codes must stay distinct because onActivityResult and takePhoto branch on
     * them.
     */
    private int accountOwnerRequestCode = 256 + 2;
    private int selfAccountRequestCode = 256 + 3;
    /**
     * Drives the upload chain. 1 means the front ID upload, which triggers recognition. 2, 3 and 4
     * mean the back, owner-page and self-page uploads. 5 means every URL has been received.
     */
    private int uploadStep = 0;
    private ImageView accountOwnerImage;
    private ImageView selfAccountImage;
    private Bitmap accountOwnerBitmap;
    private Bitmap selfAccountBitmap;
    private Uri accountOwnerPhotoUri;
    private Uri selfAccountPhotoUri;
    /**
     * Column last clicked in the area selector, where 0 is the first column, 1 the second and 2
     * the third. loadAreas reads it when the response arrives to decide which column the children
     * go into.
     */
    private int areaLevel = 0;

    /**
     * Wraps the new file path in a file Uri, or returns null when the directory could not be made;
     * every caller treats null as a storage error and does not launch the camera.
     */
    private static Uri createPhotoUri() {
        Uri uri;
        File file = createPhotoFile();
        if (file != null) {
            uri = Uri.fromFile(file);
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * Builds a path under the "social" folder of external storage named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp. Only the directory is created here; the camera app writes the
     * file itself.
     */
    private static File createPhotoFile() {
        File photoFile = null;
        File photoDirectory = new File(Environment.getExternalStorageDirectory(), "social");
        boolean isSuccess = true;
        if (!photoDirectory.exists()) {
            isSuccess = photoDirectory.mkdirs();
        }
        if (!isSuccess) {
            LogUtility.e("failed to create directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            photoFile = new File(photoDirectory.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }
        return photoFile;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_user_info_complete);
        // frontPhotoUri is always null on a new instance, so this effectively restores the saved
        // path whenever the activity is being recreated.
        if (frontPhotoUri == null && savedInstanceState != null) {
            savedPhotoPath = savedInstanceState.getString("path");
        }
        configureTitleBar("新参保资料完善", true, false);
        setHomeListener(v -> finish());
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (frontPhotoUri != null) {
            outState.putString("path", frontPhotoUri.getPath());
        }
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        // One progress dialog is shared by every upload, recognition and submit request; each
        // success or failure path dismisses it.
        progressDialog = DialogUtility.createProgressDialog(this, "正在处理...");
        frontIdCardImage = findViewById(R.id.front_id_card_photo);
        backIdCardImage = findViewById(R.id.back_id_card_photo);
        accountOwnerImage = findViewById(R.id.account_owner_photo);
        selfAccountImage = findViewById(R.id.self_account_photo);

        // 256 and 257 are the request codes for the ID card front and back, and they must match
        // the literals checked in takePhoto and onActivityResult.
        findViewById(R.id.front_take_photo).setOnClickListener(v -> takePhoto(256));
        findViewById(R.id.back_take_photo).setOnClickListener(v -> takePhoto(257));
        findViewById(R.id.account_owner_take_photo).setOnClickListener(v -> takePhoto(accountOwnerRequestCode));
        findViewById(R.id.self_account_take_photo).setOnClickListener(v -> takePhoto(selfAccountRequestCode));
        findViewById(R.id.new_ginseng_tip).setOnClickListener(v -> startActivity(new Intent(CompleteUserInfoActivity.this, NewUserTipActivity.class)));

        nameLayout = findViewById(R.id.user_apply_name);
        idNumberLayout = findViewById(R.id.user_apply_idnumber);
        phoneLayout = findViewById(R.id.user_contract_phone_number);

        nationalSpinner = findViewById(R.id.user_national);
        // The same R.array.nation resource is scanned by name in recognizeIdCard to select the
        // recognized nationality, so the positions in this adapter must line up with that array.
        nationalSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.nation)));
        nationalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                nation = nationalSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                nation = nationalSpinner.getPrompt().toString();
            }
        });

        accountTypeSpinner = findViewById(R.id.person_account);
        // Index 0 is the placeholder "请选择", which validateAndSubmit rejects for this spinner.
        accountTypeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"请选择", "农村户口", "城镇户口"}));
        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                familyType = accountTypeSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                familyType = accountTypeSpinner.getPrompt().toString();
            }
        });
        personAccountAreaView = findViewById(R.id.person_account_area);
        // Level 0 sends the picker's results to the registered-address fields and names.
        personAccountAreaView.setOnClickListener(v -> showAreaSelector(0));
        streetLayout = findViewById(R.id.user_detail_street);
        communityLayout = findViewById(R.id.user_detail_community);
        userAddressLayout = findViewById(R.id.user_address);
        accountNoLayout = findViewById(R.id.user_account_no);

        maritalStatusSpinner = findViewById(R.id.marry_state);
        maritalStatusSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"请选择", "未婚", "已婚", "离婚", "丧偶",}));
        maritalStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                maritalStatus = maritalStatusSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                maritalStatus = maritalStatusSpinner.getPrompt().toString();
            }
        });

        addressSelectorView = findViewById(R.id.address_selector);
        // Level 1 sends the picker's results to the contact-address fields and names.
        addressSelectorView.setOnClickListener(v -> showAreaSelector(1));
        liveStreetLayout = findViewById(R.id.user_live_street);
        liveCommunityLayout = findViewById(R.id.user_live_community);
        liveAddressLayout = findViewById(R.id.user_live_address);

        // Only the registered-address fields are watched, so editing the contact fields never
        // triggers the mirroring in onTextChanged.
        streetLayout.getEditText().addTextChangedListener(this);
        communityLayout.getEditText().addTextChangedListener(this);
        userAddressLayout.getEditText().addTextChangedListener(this);

        socialGroupSpinner = findViewById(R.id.social_group);
        // ginsengType keeps this spinner's text; the placeholder at index 0 blocks submission.
        socialGroupSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"请选择", "健康农民", "重度残疾", "低保户", "五保户"}));
        socialGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ginsengType = socialGroupSpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ginsengType = socialGroupSpinner.getPrompt().toString();
            }
        });

        zipCodeLayout = findViewById(R.id.user_zip_code);
        remarkLayout = findViewById(R.id.other_remark);
        findViewById(R.id.submit_new_user_info).setOnClickListener(v -> validateAndSubmit());
    }

    /**
     * Opens a bottom sheet with three columns. Clicking an item always fetches that item's
     * children, and the parent_id digit pattern of the clicked item decides which field or name it
     * sets. level chooses between the registered fields (0) and the contact fields (1).
     */
    private void showAreaSelector(final int level) {
        areaSelectorDialog = new BottomSheetDialog(CompleteUserInfoActivity.this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.linked_selector, null);
        firstSelectorView = contentView.findViewById(R.id.first_selector);
        secondSelectorView = contentView.findViewById(R.id.second_selector);
        thirdSelectorView = contentView.findViewById(R.id.third_selector);
        firstSelectorView.setLayoutManager(new LinearLayoutManager(this));
        firstSelectorView.setItemAnimator(new DefaultItemAnimator());
        firstSelectorView.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));
        secondSelectorView.setLayoutManager(new LinearLayoutManager(this));
        secondSelectorView.setItemAnimator(new DefaultItemAnimator());
        secondSelectorView.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));
        thirdSelectorView.setLayoutManager(new LinearLayoutManager(this));
        thirdSelectorView.setItemAnimator(new DefaultItemAnimator());
        thirdSelectorView.addItemDecoration(new ItemDivider(this, R.drawable.item_devider_line));
        areaSelectorDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        areaSelectorDialog.setContentView(contentView);
        areaSelectorDialog.setTitle("选择地区");
        // The columns are filled when the dialog shows, so each opening starts with a single
        // hard-coded root item in the first column and empty second and third columns.
        areaSelectorDialog.setOnShowListener(dialog -> {
            firstSelectorView.setLayoutManager(new LinearLayoutManager(CompleteUserInfoActivity.this));
            List<AreaBean> firstAreas = new ArrayList<>();
            List<AreaBean> secondAreas = new ArrayList<>();
            List<AreaBean> thirdAreas = new ArrayList<>();
            AreaBean areaBean = new AreaBean();
            areaBean.setGroup_name("山西省");
            areaBean.setId(140000L);
            areaBean.setParent_id(0L);
            firstAreas.add(areaBean);
            // First column. A root item (parent_id 0) records the province name. The first column
            // is refilled with the next level down after a third-column pick, and those items are
            // streets. For example, a parent id of 140105 gives substring(4,6) "05", which is not
            // "00", so the name fills the street field and locks it. areaLevel 0 sends the
            // children to the second column.
            firstLevelAdapter = new SampleRecyclerAdapter(CompleteUserInfoActivity.this, firstAreas) {
                @Override
                public void onAreaClick(AreaBean area) {
                    loadAreas(area.getId(), level);
                    if (area.getParent_id() == 0) {
                        if (level == 0) {
                            registerProvince = area.getGroup_name();
                        } else if (level == 1) {
                            contactProvince = area.getGroup_name();
                        }
                    } else {
                        // String.valueOf of a parent id such as 140000 gives substring(4,6) "00",
                        // which is skipped here; only ids with nonzero fifth and sixth digits
                        // count as street parents.
                        if (!String.valueOf(area.getParent_id()).substring(4, 6).equals("00")) {
                            if (level == 0) {
                                streetLayout.getEditText().setText(area.getGroup_name());
                                streetLayout.getEditText().setFocusable(false);
                            } else if (level == 1) {
                                liveStreetLayout.getEditText().setText(area.getGroup_name());
                                liveStreetLayout.getEditText().setFocusable(false);
                            }
                        }
                    }
                    areaLevel = 0;
                }
            };

            // Second column. A parent id such as 140000 has "00" at positions 2 to 4, so the item
            // is a city. A parent longer than six digits marks a community pick, which fills the
            // community field, locks it and closes the dialog to end the selection.
            secondLevelAdapter = new SampleRecyclerAdapter(CompleteUserInfoActivity.this, secondAreas) {
                @Override
                public void onAreaClick(AreaBean area) {
                    loadAreas(area.getId(), level);
                    areaLevel = 1;
                    if (String.valueOf(area.getParent_id()).substring(2, 4).equals("00")) {
                        if (level == 0) {
                            registerCity = area.getGroup_name();
                        } else if (level == 1) {
                            contactCity = area.getGroup_name();
                        }
                    } else if (String.valueOf(area.getParent_id()).length() > 6) {
                        if (level == 0) {
                            communityLayout.getEditText().setText(area.getGroup_name());
                            communityLayout.getEditText().setFocusable(false);
                        } else if (level == 1) {
                            liveCommunityLayout.getEditText().setText(area.getGroup_name());
                            liveCommunityLayout.getEditText().setFocusable(false);
                        }
                        dialog.dismiss();
                    }
                }
            };

            // Third column. A parent id such as 140100 has "00" at positions 4 to 6, so the item
            // is an area. Setting areaLevel to 2 makes the response show the joined names and move
            // the picker on to streets.
            thirdLevelAdapter = new SampleRecyclerAdapter(CompleteUserInfoActivity.this, thirdAreas) {
                @Override
                public void onAreaClick(AreaBean area) {
                    loadAreas(area.getId(), level);
                    areaLevel = 2;
                    if (String.valueOf(area.getParent_id()).substring(4, 6).equals("00")) {
                        if (level == 0) {
                            registerArea = area.getGroup_name();
                        } else if (level == 1) {
                            contactArea = area.getGroup_name();
                        }
                    }
                }
            };
            firstSelectorView.setAdapter(firstLevelAdapter);
            secondSelectorView.setAdapter(secondLevelAdapter);
            thirdSelectorView.setAdapter(thirdLevelAdapter);
        });
        areaSelectorDialog.show();
    }


    /**
     * 加载地区
     */
    private void loadAreas(Long id, final int level) {
        // Posts {"id": id} as JSON. The response is routed by areaLevel as it stands when the
        // callback runs; it is not captured when the request is sent.
        HttpRequest<ClientResponse<List<AreaBean>>> request = new HttpRequest<>("https://api.example/api/sysBpsGroup/getGroup", new Response.Listener<ClientResponse<List<AreaBean>>>() {
            @Override
            public void onResponse(ClientResponse<List<AreaBean>> response) {
                switch (areaLevel) {
                    case 0:
                        secondLevelAdapter.replaceAreas(response.getData());
                        break;
                    case 1:
                        thirdLevelAdapter.replaceAreas(response.getData());
                        break;
                    // After an area pick the chosen province, city and area are shown as
                    // comma-separated text. The second and third columns are then cleared and the
                    // first column gets the returned children, so the picker continues with
                    // streets.
                    case 2:
                        if (level == 0) {
                            personAccountAreaView.setText(registerProvince + "," + registerCity + "," + registerArea);

                        } else {
                            addressSelectorView.setText(contactProvince + "," + contactCity + "," + contactArea);
                        }
                        secondLevelAdapter.replaceAreas(new ArrayList<>());
                        thirdLevelAdapter.replaceAreas(new ArrayList<>());
                        firstLevelAdapter.replaceAreas(response.getData());
                        break;
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley TimeoutError gets its own message, and every other failure shows the
                // error text.
                if (error instanceof TimeoutError) {
                    Toast.makeText(CompleteUserInfoActivity.this, "获取数据超时", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CompleteUserInfoActivity.this, "数据获取失败" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setJsonResolver(new JsonResolver<ClientResponse<List<AreaBean>>>(new TypeReference<ClientResponse<List<AreaBean>>>() {
        }));
        request.setParam("id", id);
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // When the network is unavailable nothing is sent, and the columns keep their previous
        // contents.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fresh target Uri for the given request code and launches the camera with it as
     * EXTRA_OUTPUT. An unknown code does nothing, and a null Uri shows an alert in place of the
     * camera.
     */
    private void takePhoto(final int requestCode) {
        OthersUtils.prepareForCamera(this);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (requestCode == 256) {
            frontPhotoUri = createPhotoUri();
            if (frontPhotoUri == null) {
                showFieldError(null, "请检查您的SD卡是否正常!");
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, frontPhotoUri);
                startActivityForResult(takePhotoIntent, requestCode);
            }
        } else if (requestCode == 257) {
            backPhotoUri = createPhotoUri();
            if (backPhotoUri == null) {
                showFieldError(null, "请检查您的SD卡是否正常!");
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, backPhotoUri);
                startActivityForResult(takePhotoIntent, requestCode);
            }
        } else if (requestCode == accountOwnerRequestCode) {
            accountOwnerPhotoUri = createPhotoUri();
            if (accountOwnerPhotoUri == null) {
                showFieldError(null, "请检查您的SD卡是否正常!");
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, accountOwnerPhotoUri);
                startActivityForResult(takePhotoIntent, requestCode);
            }
        } else if (requestCode == selfAccountRequestCode) {
            selfAccountPhotoUri = createPhotoUri();
            if (selfAccountPhotoUri == null) {
                showFieldError(null, "请检查您的SD卡是否正常!");
            } else {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, selfAccountPhotoUri);
                startActivityForResult(takePhotoIntent, requestCode);
            }
        }
    }

    /**
     * Only the front ID photo is uploaded right away; the other three are just compressed and
     * previewed here and are uploaded during submission. Any result other than OK or CANCELED is
     * reported as a capture failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK)) {
            if (requestCode == 256) {
                if (frontPhotoUri != null) {
                    frontIdCardBitmap = Compressor.getDefault(this).compressToBitmap(new File(frontPhotoUri.getPath()));
                    frontIdCardImage.setImageBitmap(frontIdCardBitmap);
                    uploadStep = 1;
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // The bitmap is written to a file through ImageUtil and compressed again into
                    // the file that is uploaded. uploadStep 1 makes the upload callback start
                    // recognizeIdCard.
                    uploadImage(Compressor.getDefault(this).compressToFile(ImageUtil.saveBitmapToFile(this, frontIdCardBitmap, "userFrontIdCard")));
                } else if (savedPhotoPath != null) {
                    frontIdCardBitmap = Compressor.getDefault(this).compressToBitmap(new File(savedPhotoPath));
                    frontIdCardImage.setImageBitmap(frontIdCardBitmap);
                    uploadStep = 1;
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    uploadImage(Compressor.getDefault(this).compressToFile(ImageUtil.saveBitmapToFile(this, frontIdCardBitmap, "userFrontIdCard")));
                }
            }
            // The back ID and household-register photos need their Uri fields to still be set;
            // otherwise the result is ignored.
            if (requestCode == 257 && backPhotoUri != null) {
                backIdCardBitmap = Compressor.getDefault(this).compressToBitmap(new File(backPhotoUri.getPath()));
                backIdCardImage.setImageBitmap(backIdCardBitmap);
            }
            if (requestCode == accountOwnerRequestCode && accountOwnerPhotoUri != null) {
                accountOwnerBitmap = Compressor.getDefault(this).compressToBitmap(new File(accountOwnerPhotoUri.getPath()));
                accountOwnerImage.setImageBitmap(accountOwnerBitmap);
            }
            if (requestCode == selfAccountRequestCode && selfAccountPhotoUri != null) {
                selfAccountBitmap = Compressor.getDefault(this).compressToBitmap(new File(selfAccountPhotoUri.getPath()));
                selfAccountImage.setImageBitmap(selfAccountBitmap);
            }
        } else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(CompleteUserInfoActivity.this, "您已取消操作", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CompleteUserInfoActivity.this, "对不起，图片拍摄失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one file as multipart field "file" with its name in "file_name". The callback branches
     * on uploadStep, and each successful step starts the next upload, so the images go up strictly
     * one after another.
     */
    private void uploadImage(File compressedImage) {
        MultipartRequest<ClientResponse<String>> request = new MultipartRequest<>("https://upload.example:8083/api/images", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleUploadResult((String) response);
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showFieldError(null, "对不起，上传失败");
                LogUtility.e("上传失败:" + errorMsg);
            }

            public void handleUploadResult(String imageUrl) {
                // A null or blank URL counts as a failed upload; the dialog is dismissed and the
                // chain stops at the current step.
                if (imageUrl == null || imageUrl.trim().equals("")) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showFieldError(null, "对不起，上传失败!" + imageUrl);
                } else {
                    LogUtility.d("上传成功:" + imageUrl);
                    // Step 1 leaves uploadStep unchanged; recognizeIdCard dismisses the progress
                    // dialog when it finishes.
                    if (uploadStep == 1) {
                        idCardFrontUrl = imageUrl;
                        recognizeIdCard();
                    } else if (uploadStep == 2) {
                        idCardBackUrl = imageUrl;
                        uploadStep = 3;
                        uploadImage(Compressor.getDefault(CompleteUserInfoActivity.this).compressToFile(ImageUtil.saveBitmapToFile(CompleteUserInfoActivity.this, accountOwnerBitmap, "AccountOwnerPhoto")));
                    } else if (uploadStep == 3) {
                        homePageUrl1 = imageUrl;
                        uploadImage(Compressor.getDefault(CompleteUserInfoActivity.this).compressToFile(ImageUtil.saveBitmapToFile(CompleteUserInfoActivity.this, selfAccountBitmap, "accountSelfPhoto")));
                        uploadStep = 4;
                    } else if (uploadStep == 4) {
                        homePageUrl2 = imageUrl;
                        uploadStep = 5;
                        // idCardFrontUrl comes from the upload made when the photo was taken, not
                        // from this chain. If that earlier upload failed it is still empty, and
                        // this branch stops submission.
                        if (!TextUtils.isEmpty(idCardFrontUrl) && !TextUtils.isEmpty(idCardBackUrl) && !TextUtils.isEmpty(homePageUrl1) && !TextUtils.isEmpty(homePageUrl2)) {
                            submitProfile();
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            showFieldError(null, "对不起，身份证正面照片上传失败，请重新拍摄");
                        }
                    }
                }
            }
        });
        request.setFile("file", compressedImage);
        request.setParam("file_name", compressedImage.getName());
        // 60-second timeout, up to three retries, and a backoff multiplier of 1.0, so every retry
        // keeps the same 60-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 3, 1.0f));
        request.setPostType(HttpRequest.PostType.MULTIMART);
        request.setJsonResolver(new JsonResolver<ClientResponse<String>>(new TypeReference<ClientResponse<String>>() {
        }));
        RequestCenter.addRequest(request, this);
    }

    /**
     * Posts the uploaded front-image URL for recognition. On result code 0 it fills the name and
     * ID number and selects the nationality whose text matches exactly. A failure is only logged,
     * so the user enters these fields by hand.
     */
    private void recognizeIdCard() {
        HttpRequest<ClientResponse<Map<String, String>>> request = new HttpRequest<>("https://api.example/api/userImage/uploadIdCard", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleIdCardResult((ClientResponse<Map<String, String>>) response);
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogUtility.e("获取失败:" + errorMsg);
            }

            public void handleIdCardResult(ClientResponse<Map<String, String>> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.getResultCode() == 0) {
                    LogUtility.e("LIHAINE:" + response.getData().get("name"));
                    String name = response.getData().get("name");
                    String sex = response.getData().get("sex");
                    String national = response.getData().get("national");
                    String idNumber = response.getData().get("idNumber");
                    nameLayout.getEditText().setText(name);
                    idNumberLayout.getEditText().setText(idNumber);

                    String[] nations = getResources().getStringArray(R.array.nation);
                    // The loop does not break, so if the array holds duplicate names the last
                    // matching index is selected.
                    for (int i = 0; i < nations.length; i++) {
                        if (nations[i].equals(national)) {
                            nationalSpinner.setSelection(i);
                        }
                    }
                }
            }
        });
        request.setParam("idCardUrl", idCardFrontUrl);
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setJsonResolver(new JsonResolver<ClientResponse<Map<String, String>>>(new TypeReference<ClientResponse<Map<String, String>>>() {
        }));
        RequestCenter.addRequest(request, this);
    }

    /**
     * Checks length and characters only: 15 digits, 18 digits, or 17 digits followed by a digit, X
     * or x. For example, "12345678901234567X" passes and a 16-digit string fails.
     */
    private Boolean isValidIdNumber(String number) {
        Pattern pattern;
        Matcher matcher;
        String IDNUMBER_PATTERN = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
        pattern = Pattern.compile(IDNUMBER_PATTERN);
        matcher = pattern.matcher(number);
        return matcher.matches();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, clearing errors on the
     * layouts that already passed so only the current one is marked. Failed text fields pass their
     * layout to showFieldError, while failed spinners and photos pass null and get an alert. The
     * zip code, remark, marital status, account number and contact address are optional.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(nameLayout.getEditText().getText())) {
            showFieldError(nameLayout, "姓名 不能为空");
        } else if (TextUtils.isEmpty(idNumberLayout.getEditText().getText())) {
            nameLayout.setError(null);
            showFieldError(idNumberLayout, "身份证号码 不能为空");
        } else if (!isValidIdNumber(idNumberLayout.getEditText().getText().toString())) {
            nameLayout.setError(null);
            showFieldError(idNumberLayout, "您输入的身份证号码有误，请核对后重试");
        } else if (TextUtils.isEmpty(phoneLayout.getEditText().getText())) {
            showFieldError(phoneLayout, "联系号码 不能为空");
            nameLayout.setError(null);
            idNumberLayout.setError(null);
        } else if (nation.equals("请选择")) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            showFieldError(null, "请选择您的民族");
        } else if (personAccountAreaView.getText().toString().equals(this.getResources().getString(R.string.click_to_select))) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            showFieldError(null, "请选择户口所在地");
        } else if (TextUtils.isEmpty(streetLayout.getEditText().getText())) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            showFieldError(streetLayout, "乡镇/街道 不能为空");
        } else if (TextUtils.isEmpty(communityLayout.getEditText().getText())) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            showFieldError(communityLayout, "村/社区 不能为空");
        } else if (TextUtils.isEmpty(userAddressLayout.getEditText().getText())) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            showFieldError(userAddressLayout, "详细地址不能为空");
        } else if (familyType.equals("请选择")) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请选择您的户口性质");
        } else if (ginsengType.equals("请选择")) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请选择您的参保群体");
        } else if (frontIdCardBitmap == null) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请拍摄身份证正面照片");
        } else if (backIdCardBitmap == null) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请拍摄身份证反面照片");
        } else if (accountOwnerBitmap == null) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请拍摄户口本户主页照片");
        } else if (selfAccountBitmap == null) {
            nameLayout.setError(null);
            idNumberLayout.setError(null);
            phoneLayout.setError(null);
            streetLayout.setError(null);
            communityLayout.setError(null);
            userAddressLayout.setError(null);
            showFieldError(null, "请拍摄户口本本人页照片");
        } else {
            // 需要免责声明
            new AlertDialog.Builder(CompleteUserInfoActivity.this)
                    .setTitle("免责声明")
                    .setMessage("用户免责声明:\n请确保以上信息填写真实有效，因操作不当引起的后果自负")
                    .setPositiveButton("确认无误", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            progressDialog.show();
                            // Setting step 2 before the upload routes its URL to idCardBackUrl.
                            // The front ID image was uploaded when it was taken, so the chain
                            // starts with the back image.
                            uploadStep = 2;
                            uploadImage(Compressor.getDefault(CompleteUserInfoActivity.this).compressToFile(ImageUtil.saveBitmapToFile(CompleteUserInfoActivity.this, backIdCardBitmap, "userBackIdCard")));
                        }
                    })
                    .setNegativeButton("检查信息", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * A null layout gives a modal alert showing msg. A layout gives a generic toast, an inline
     * error on that layout and focus on its EditText.
     */
    private void showFieldError(TextInputLayout layout, String msg) {
        if (layout == null) {
            DialogUtility.alert(CompleteUserInfoActivity.this, "提示", msg, "知道了", (dialogInterface, i) -> dialogInterface.dismiss());
        } else {
            Toast.makeText(this, "您有必填项未填写，暂不能提交哦", Toast.LENGTH_SHORT).show();
            layout.setError(msg);
            layout.getEditText().requestFocus(View.FOCUS_DOWN);
        }
    }

    /**
     * Posts the profile as a JSON body. Required values are always set, and optional ones only
     * when non-empty; marital status is left out while it is still the placeholder. On success the
     * returned user is stored and the user status flag is saved, then the pay screen matching the
     * login state is opened.
     */
    private void submitProfile() {
        HttpRequest<ClientResponse<UserBean>> request = new HttpRequest<>("https://api.example/api/user/updateUserInfo", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleSubmitResult((ClientResponse<UserBean>) response);
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String errorMsg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showFieldError(null, "对不起，提交失败，请重试");
                LogUtility.e("提交用户信息失败:" + errorMsg);
            }

            public void handleSubmitResult(ClientResponse<UserBean> userBeanClientResponse) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (userBeanClientResponse.getResultCode() == 0) {
                    AppSingleton.getInstance().setUser(userBeanClientResponse.getData());
                    Toast.makeText(CompleteUserInfoActivity.this, " 提交成功", Toast.LENGTH_SHORT).show();

                    // Stores the ordinal of UserStatus.notNewUser under "userStatus"; apply writes
                    // asynchronously.
                    SharedPreferences settings = getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("userStatus", Constants.UserStatus.notNewUser.ordinal());
                    editor.apply();
                    // Logged-in users go to PayActivity with an extra title, and others go to
                    // UnLoginPayActivity. Both receive the ID number and name from the server
                    // response, not from the form.
                    if (AppSingleton.getInstance().getLoggedIn()) {
                        startActivity(new Intent(CompleteUserInfoActivity.this, PayActivity.class)
                                .putExtra("userIdNumber", userBeanClientResponse.getData().getIdNumber())
                                .putExtra("userName", userBeanClientResponse.getData().getUserName())
                                .putExtra("title", "保费缴纳")
                        );
                    } else {
                        startActivity(new Intent(CompleteUserInfoActivity.this, UnLoginPayActivity.class)
                                .putExtra("userIdNumber", userBeanClientResponse.getData().getIdNumber())
                                .putExtra("userName", userBeanClientResponse.getData().getUserName())
                        );
                    }
                } else {
                    // A nonzero result code shows the server's message in an alert.
                    showFieldError(null, userBeanClientResponse.getMessage());
                    LogUtility.e("提交失败" + userBeanClientResponse.getMessage());
                }
            }
        });
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);

        getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
        request.setParam("familProvince", registerProvince);
        request.setParam("familRegisterCity", registerCity);
        request.setParam("familRegisterArea", registerArea);
        request.setParam("contactProvince", contactProvince);
        request.setParam("contactCity", contactCity);
        request.setParam("contactArea", contactArea);
        request.setParam("national", nation);
        request.setParam("familType", familyType);
        request.setParam("ginsengType", ginsengType);

        request.setParam("positiveImageUrl", idCardFrontUrl);
        request.setParam("reverseImageUrl", idCardBackUrl);
        request.setParam("homePageUrl1", homePageUrl1);
        request.setParam("homePageUrl2", homePageUrl2);

        request.setParam("userName", nameLayout.getEditText().getText().toString());
        request.setParam("idNumber", idNumberLayout.getEditText().getText().toString());
        request.setParam("phoneNumber", phoneLayout.getEditText().getText().toString());

        if (!maritalStatus.equals("请选择"))
            request.setParam("maritalStatus", maritalStatus);
        if (!TextUtils.isEmpty(userAddressLayout.getEditText().getText()))
            request.setParam("familRegisterAddress", userAddressLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(liveAddressLayout.getEditText().getText()))
            request.setParam("contactAddress", liveAddressLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(streetLayout.getEditText().getText()))
            request.setParam("familTownShip", streetLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(remarkLayout.getEditText().getText()))
            request.setParam("remark", remarkLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(communityLayout.getEditText().getText()))
            request.setParam("familCommunity", communityLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(liveStreetLayout.getEditText().getText()))
            request.setParam("contactTownShip", liveStreetLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(liveCommunityLayout.getEditText().getText()))
            request.setParam("contactCommunity", liveCommunityLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(zipCodeLayout.getEditText().getText()))
            request.setParam("zipCode", zipCodeLayout.getEditText().getText().toString());
        if (!TextUtils.isEmpty(accountNoLayout.getEditText().getText()))
            request.setParam("familCode", accountNoLayout.getEditText().getText().toString().trim());

        request.setJsonResolver(new JsonResolver<ClientResponse<UserBean>>(new TypeReference<ClientResponse<UserBean>>() {
        }));
        // 60-second timeout with a single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        RequestCenter.addRequest(request, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the activity; the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs on every change to the registered street, community or address field, including text
     * set by the area picker. Once a registered area is chosen and all three fields are non-empty,
     * it copies the area text, names and field texts into the contact side. Later registered edits
     * therefore overwrite any contact values typed by hand. Setting the live fields does not call
     * this method again because they have no watcher.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!personAccountAreaView.getText().toString().equals(this.getResources().getString(R.string.click_to_select))
                && !TextUtils.isEmpty(streetLayout.getEditText().getText())
                && !TextUtils.isEmpty(communityLayout.getEditText().getText())
                && !TextUtils.isEmpty(userAddressLayout.getEditText().getText())) {
            addressSelectorView.setText(personAccountAreaView.getText().toString());
            contactProvince = registerProvince;
            contactCity = registerCity;
            contactArea = registerArea;
            liveStreetLayout.getEditText().setText(streetLayout.getEditText().getText());
            liveCommunityLayout.getEditText().setText(communityLayout.getEditText().getText());
            liveAddressLayout.getEditText().setText(userAddressLayout.getEditText().getText());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
