package com.common.account.view;

import android.content.Context;

import app.ui.view.PopupView;

import com.common.login.ui.R;

/**
 * The loading page shown while a login, log out or cancellation request is on its way.
 */
public class LoadingPage extends PopupView {

    /**
     * Only inflates its layout. It has no input or logic of its own.
     */
    public LoadingPage(Context context, String tag) {
        super(context, tag, R.layout.login_loading_view);
    }
}
