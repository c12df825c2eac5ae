/*
 * Shows the new-question feedback layout under a title bar whose home button closes the screen.
 * The only other behaviour is the network-loss banner inherited from Base3Activity.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calvatix.scorpion.social_android.R;

public class AddFeedbackActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feedback);
        configureTitleBar("新建问题", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
