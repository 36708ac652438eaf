/*
 * Adds a zero-size placeholder view to the current Activity's content and removes it again. It
 * acts as a session whose open shows it and whose finish removes it. Showing first finishes
 * whatever tagged session is already in the window, so only one such placeholder is meant to sit
 * there at a time.
 */
package app.ui.view;

import session.ServiceSession;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.login2.LoginSdkFacade;

import com.common.common.UserAppHelper;

/**
 * 零尺寸的占位view，添加到当前Activity的内容区
 */
public class EmptyView extends View implements ServiceSession {

    public static String emptyTag = "empty_tag";

    public EmptyView(Context context) {
        super(context);
        this.setPadding(0, 0, 0, 0);
        setTag(emptyTag);
    }

    private void removeSelf() {
        log(" 移除空白view");
        ViewGroup parentView = (ViewGroup) this.getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    private void log(String s) {
        LoginSdkFacade.log(" EmptyView " + " ---" + s);
    }

    public EmptyView show() {
        log(" showRequestingView 展示空白view");
        Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            return this;
        }

        // Finishing the view that already holds the tag, which may be this one, keeps placeholders
        // from stacking and avoids adding a view that still has a parent.
        if (activity.getWindow().getDecorView().findViewWithTag(emptyTag) instanceof ServiceSession) {
            ((ServiceSession) activity.getWindow().getDecorView().findViewWithTag(emptyTag)).finish();
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT sizes are replaced by zero, so the view takes no space and draws
        // nothing visible.
        params.width = 0;
        params.height = 0;
        params.gravity = Gravity.CENTER;
        activity.addContentView(this, params);
        return this;
    }

    @Override
    public boolean canHandle() {
        return false;
    }

    @Override
    public void open(String msg) {
        show();
    }

    @Override
    public void finish() {
        log(" finish");
        removeSelf();
    }
}
