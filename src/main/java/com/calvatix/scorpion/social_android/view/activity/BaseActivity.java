/*
 * A plain AppCompatActivity subclass whose onCreate only forwards to the superclass and adds no
 * behavior of its own.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
