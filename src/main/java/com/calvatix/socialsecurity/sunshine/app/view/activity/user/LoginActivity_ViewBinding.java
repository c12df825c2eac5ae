/*
 * Connects a LoginActivity to its layout. The two input layouts and the container are looked up as
 * optional views. The login button is required, is stored in a field and gets a click listener.
 * Four more required views get only click listeners, which call register, help, forgetPassword and
 * phoneLogin. Each clickable view is kept so that unbind can detach its listener. unbind nulls the
 * activity's fields, removes every listener and may run only once.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvatix.socialsecurity.sunshine.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Kept only so that unbind can remove the click listeners from these views.
     */
    private View loginView;
    private View registerView;
    private View helpView;
    private View forgetPasswordView;
    private View phoneLoginView;

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.inputPassword = Utils.findOptionalViewAsType(source, R.id.login_input_password, "field 'inputPassword'", TextInputLayout.class);
        target.inputAccount = Utils.findOptionalViewAsType(source, R.id.login_input_account, "field 'inputAccount'", TextInputLayout.class);
        // A required lookup throws when the layout lacks the view, whereas the optional lookups
        // above leave the field null.
        view = Utils.findRequiredView(source, R.id.login_action_login, "method 'login'");
        target.actionLogin = Utils.castView(view, R.id.login_action_login, "field 'actionLogin'", Button.class);
        loginView = view;
        // The debouncing listener ignores clicks that arrive before the previous click's reset has
        // run on the main thread, so a rapid double tap reaches login() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login();
            }
        });
        target.container = Utils.findOptionalViewAsType(source, R.id.snack_container, "field 'container'", CoordinatorLayout.class);
        view = Utils.findRequiredView(source, R.id.login_action_register, "method 'register'");
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.register();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_action_help, "method 'help'");
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.help();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_action_forget_password, "method 'forgetPassword'");
        forgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.forgetPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.login_action_phone_login, "method 'phoneLogin'");
        phoneLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.phoneLogin();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second call throws, because the first call cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inputPassword = null;
        target.inputAccount = null;
        target.actionLogin = null;
        target.container = null;

        // Listeners are detached before the view references are dropped, so the views stop calling
        // into the released activity.
        loginView.setOnClickListener(null);
        loginView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        helpView.setOnClickListener(null);
        helpView = null;
        forgetPasswordView.setOnClickListener(null);
        forgetPasswordView = null;
        phoneLoginView.setOnClickListener(null);
        phoneLoginView = null;
    }
}
