package core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import account.login.core.base.ListenablePage;
import account.login.core.listener.PageListener;

import app.service.locator.ServiceLocator;

import com.common.common.UserAppHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import session.ServiceSession;

/**
 * Shows the login pages by tag. Each page comes from the login UI's ModuleService found by
 * ServiceLocator; without a UI module or an activity the listener is told onNoUiMiss instead.
 * Page work runs on the main thread: a call from another thread is posted there (and returns null).
 */
public class UiController {
    /**
     * Open pages by tag, in the order they were shown. Only touched on the main thread.
     */
    private final Map<String, ServiceSession> pages = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False only from setDismissible(false) until the next dismissAll.
     */
    private boolean dismissible = true;

    /**
     * Returns true after queueing the work on the main thread. The caller must then return at
     * once, so the work is not done twice.
     */
    private boolean posted(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mainHandler.post(work);
        return true;
    }

    public ServiceSession showDialog(final String tag, final String msg, final PageListener listener) {
        if (posted(() -> showDialog(tag, msg, listener))) {
            return null;
        }
        // An older page of the tag goes first, so the new one is built over a clean window.
        ServiceSession old = pages.remove(tag);
        if (old != null) {
            old.finish();
        }
        // The app context is cast to Activity. A finishing activity is treated like a missing one.
        Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        ServiceSession session = activity == null || activity.isFinishing()
                ? null : ServiceLocator.getSession(activity, tag);
        // A page that cannot handle the request is returned but not kept under its tag.
        if (session == null || !session.canHandle()) {
            if (listener != null) {
                listener.onNoUiMiss();
            }
            return session;
        }
        if (session instanceof ListenablePage) {
            ((ListenablePage) session).setListener(listener);
        }
        // The close button is found by its view tag, and only when the page is itself a View.
        if (!dismissible && session instanceof View) {
            View close = ((View) session).findViewWithTag("login_close_iv");
            if (close != null) {
                close.setVisibility(View.GONE);
            }
        }
        // Kept under its tag before it opens, so hide and dismiss can reach it.
        pages.put(tag, session);
        session.open(msg);
        return session;
    }

    /** Closes the page but keeps it under its tag. */
    public void hide(final String tag) {
        if (posted(() -> hide(tag))) {
            return;
        }
        ServiceSession session = pages.get(tag);
        if (session != null) {
            session.finish();
        }
    }

    public void dismiss(final String... tags) {
        if (posted(() -> dismiss(tags))) {
            return;
        }
        for (String tag : tags) {
            ServiceSession session = pages.remove(tag);
            if (session != null) {
                session.finish();
            }
        }
    }

    public void dismissAll() {
        if (posted(this::dismissAll)) {
            return;
        }
        // Each login, with or without a UI, ends here: pages shown afterwards may be closed again.
        dismissible = true;
        // Copied and cleared first, so a finish that shows or dismisses pages does not change the
        // map during the loop.
        List<ServiceSession> all = new ArrayList<>(pages.values());
        pages.clear();
        for (ServiceSession session : all) {
            session.finish();
        }
    }

    /** Whether a login UI module is there to show pages. */
    public boolean isShowing() {
        // Reports whether the module is available, not whether any page is open.
        return ServiceLocator.isServiceAvailable();
    }

    /** With false, pages shown until the login ends (dismissAll) have no close button. */
    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }
}
