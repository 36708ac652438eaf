/*
 * Reads the account and password fields and passes them to the login adapter when its button is
 * pressed; without an adapter the press is only logged.
 */
package com.common.account.view;

import android.content.Context;
import android.widget.EditText;

import account.AccountAdapter;
import account.login.core.base.LoginAdapterPage;

import app.ui.view.PopupView;

import com.common.login.ui.R;

/**
 * The account + password page of the phone and email logins: its button logs in through the
 * adapter that LoginMainView hands it.
 */
public class AccountLoginPage extends PopupView implements LoginAdapterPage {
    private AccountAdapter adapter;

    /**
     * The tag picks the hint: "email_login_tag" gets the email hint, and any other tag gets the
     * phone hint.
     */
    public AccountLoginPage(Context context, String tag) {
        super(context, tag, R.layout.login_account_view);
        ((EditText) findViewById(R.id.login_account_input)).setHint("email_login_tag".equals(tag)
                ? R.string.login_email_hint : R.string.login_phone_hint);
        findViewById(R.id.login_account_submit).setOnClickListener(v -> submit());
    }

    @Override
    public void setLoginAdapter(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    private void submit() {
        // Only the account is trimmed, so spaces typed around a password are sent as part of it.
        String account = ((EditText) findViewById(R.id.login_account_input)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password_input)).getText().toString();
        log("提交账号登录 " + (adapter != null));
        // The adapter arrives through setLoginAdapter; a press before that logs false and does
        // nothing.
        if (adapter != null) {
            adapter.login(account, password);
        }
    }
}
