/*
 * First step of helping someone else through pension certification. The screen shows the current
 * year and month and lets the user pick a person via ChangePayManActivity. Once a person comes
 * back, it shows their name and a masked ID. The certify button then forwards that person to
 * RetiredAuthInfoActivity. Until a person is picked, the button only shows an alert.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

import java.util.Calendar;

public class AuthFirstStepActivity extends Base3Activity {

    /**
     * Stays null until ChangePayManActivity returns a person; the certify button checks it before
     * going on.
     */
    private AgencyProcessBean selectedAgency;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_first_step);
        configureTitleBar("帮人认证", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the close-all button. It restarts Main3Activity in a fresh task, clearing every
        // screen stacked above it.
        setCloseAllVisible(true);

        setCloseAllListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         startActivity(new Intent(AuthFirstStepActivity.this, Main3Activity.class)
                                                 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                         );
                                     }
                                 }
        );
        initViews();
    }

    private void initViews() {
        TextView timeText = (TextView) findViewById(R.id.auth_time_text);
        // Calendar.MONTH counts from zero, so March reads as 2 and is shown as 3. The text reads
        // as "<year>年<month>月".
        timeText.setText(Calendar.getInstance().get(Calendar.YEAR) + "年" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月");

        TextView selectedManNameText = (TextView) findViewById(R.id.selected_auth_man_name_text);
        selectedManNameText.setText("您还未选择认证人");

        TextView addAuthManText = (TextView) findViewById(R.id.change_auth_man);
        addAuthManText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agencyType "1" makes the picker show certifiers instead of payers. Request code
                // 666 is not checked on return; only the result code is.
                startActivityForResult(new Intent(AuthFirstStepActivity.this, ChangePayManActivity.class)
                        .putExtra("agencyType", "1"), 666);
            }
        });

        findViewById(R.id.action_auth_social).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no person picked, the user gets a "please choose a certifier first" alert
                // and nothing is started.
                if (selectedAgency == null) {
                    DialogUtility.alert(AuthFirstStepActivity.this, "请先选择认证人");
                } else {
                    Intent intent = new Intent(AuthFirstStepActivity.this, RetiredAuthInfoActivity.class);
                    intent.putExtra("title", "审报认证");
                    // Passes the picked bean under "agencyBean" together with helpType 1 and the
                    // title for the next screen.
                    intent.putExtra("agencyBean", selectedAgency);
                    intent.putExtra("helpType", 1);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 802: a person was picked in ChangePayManActivity
        if (resultCode == 802) {
            TextView addAuthManText = (TextView) findViewById(R.id.change_auth_man);
            addAuthManText.setText("修改认证人");

            TextView selectedManNameText = (TextView) findViewById(R.id.selected_auth_man_name_text);
            TextView selectedManIdText = (TextView) findViewById(R.id.selected_auth_man_id_text);
            // Reads the same "agencyProcessBean" key that ChangePayManActivity puts into its
            // result intent.
            selectedAgency = (AgencyProcessBean) data.getSerializableExtra("agencyProcessBean");
            selectedManNameText.setText(selectedAgency.getUserName());
            String socialNumber = selectedAgency.getIdNumber();
            // Keeps characters 0–5 and everything from index 14 on, with eight asterisks in
            // between. An 18-character ID thus shows its first 6 and last 4 characters. IDs
            // shorter than 14 characters are not handled.
            selectedManIdText.setText(socialNumber.substring(0, 6) + "********" + socialNumber.substring(14, socialNumber.length()));
            selectedManIdText.setVisibility(View.VISIBLE);

            // Reveals the confirmation block only after a person is picked, filled with that
            // person's name.
            findViewById(R.id.confirm_auth_info_container).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.confirm_auth_name)).setText(selectedAgency.getUserName());

        }

        // Called for every result, including ones this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
