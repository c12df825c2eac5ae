/*
 * Connects ForgetPasswordActivity's views by resource id and routes taps on the help,
 * user-agreement and privacy views to its help, showApplyDescription and showPrivateDescription
 * methods. The constructor fills the activity's fields and keeps the clickable views, and unbind
 * later clears both. The input layouts and captcha button are looked up as optional, so they may
 * be left null. The agreement checkbox and the three clickable views are required lookups.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvatix.socialsecurity.sunshine.app.R;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
    private ForgetPasswordActivity target;

    /**
     * Kept only so unbind can remove the click listeners it attached.
     */
    private View helpView;
    private View applyDescriptionView;
    private View privateDescriptionView;

    @UiThread
    public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.forgetPhoneInput = Utils.findOptionalViewAsType(source, R.id.forget_phone, "field 'forgetPhoneInput'", TextInputLayout.class);
        target.forgetIdNumberInput = Utils.findOptionalViewAsType(source, R.id.forget_id_number, "field 'forgetIdNumberInput'", TextInputLayout.class);
        target.forgetPasswordInput = Utils.findOptionalViewAsType(source, R.id.forget_password, "field 'forgetPasswordInput'", TextInputLayout.class);
        target.forgetCaptcha = Utils.findOptionalViewAsType(source, R.id.forget_captcha, "field 'forgetCaptcha'", Button.class);
        target.agreement = Utils.findRequiredViewAsType(source, R.id.agree_user_description, "field 'agreement'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.forget_action_help, "method 'help'");
        helpView = view;
        // Wrapped in ButterKnife's debouncing listener, so a quick second tap is dropped instead
        // of opening the help screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.help();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_apply_description, "method 'showApplyDescription'");
        applyDescriptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showApplyDescription();
            }
        });
        view = Utils.findRequiredView(source, R.id.private_description, "method 'showPrivateDescription'");
        privateDescriptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showPrivateDescription();
            }
        });
    }

    /**
     * Must be called at most once. The first call clears target before anything else, so a second
     * call finds it null and throws IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        ForgetPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.forgetPhoneInput = null;
        target.forgetIdNumberInput = null;
        target.forgetPasswordInput = null;
        target.forgetCaptcha = null;
        target.agreement = null;

        // Removing the listeners drops their references to the activity, so the views no longer
        // keep it reachable after unbinding.
        helpView.setOnClickListener(null);
        helpView = null;
        applyDescriptionView.setOnClickListener(null);
        applyDescriptionView = null;
        privateDescriptionView.setOnClickListener(null);
        privateDescriptionView = null;
    }
}
