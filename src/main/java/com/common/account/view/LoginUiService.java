package com.common.account.view;

import android.content.Context;

import account.MessageDialog;
import account.UserSecurityDialog;

import app.ui.view.EmptyView;

import services.ModuleService;

import session.ServiceSession;

/**
 * The login UI's module: makes the page of each tag that UiController shows. A tag without a page
 * gets an EmptyView, which declines to be shown.
 */
public class LoginUiService implements ModuleService {

    @Override
    public ServiceSession createSession(Context context, String name) {
        // A switch on a String throws NullPointerException for a null name.
        switch (name) {
            case "loading_main_tag":
                return new LoginMainView(context, name);
            case "loading_login_tag":
                return new LoadingPage(context, name);
            case "phone_login_tag":
            // Both tags share one class, which picks its hint from the tag.
            case "email_login_tag":
                return new AccountLoginPage(context, name);
            case "user_security_tag":
                return new UserSecurityDialog(context, name);
            case "login_out_tag":
            // These four tags share MessageDialog, which gets the tag to tell them apart.
            case "Cancellation_out_tag":
            case "login_offsite_tag":
            case "cancellation_success_tag":
                return new MessageDialog(context, name);
            default:
                return new EmptyView(context);
        }
    }
}
