/*
 * Builds the account centre on a PopupView: the public constructor wires the add account, log out
 * and cancellation buttons and fills the list, and update() rebuilds that list from LoginManager's
 * bound accounts plus the facade's offered types. Every click is forwarded through events(), which
 * casts the listener given to setListener to UiEventListener; onDismissed passes the closing on to
 * the same listener.
 */
package account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.login.core.base.ListenablePage;
import account.login.core.listener.PageListener;

import app.login.LoginManager;
import app.login2.LoginSdkFacade;
import app.ui.view.PopupView;

import callback.UiEventListener;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.utils.LoginFormat;
import com.common.login.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Account centre: the bound accounts with unbind, bind buttons for the configured types not bound
 * yet, add account, log out and account cancellation. Its clicks go to the UiEventListener.
 */
public class UserSecurityDialog extends PopupView implements ListenablePage {
    /**
     * Protected so subclasses such as MessageDialog can test it against their own callback types.
     */
    protected PageListener listener;

    /**
     * Inflates the account-centre layout through the protected constructor, then wires its three
     * fixed buttons.
     */
    public UserSecurityDialog(Context context, String tag) {
        this(context, tag, R.layout.login_user_security);
        findViewById(R.id.login_add_account).setOnClickListener(v -> events().onAddAccountClick());
        findViewById(R.id.login_logout).setOnClickListener(v -> events().onLogoutClick());
        findViewById(R.id.login_cancellation).setOnClickListener(v -> events().onCancellationPageClick());
        // First fill of the list; the message is only logged.
        update("");
    }

    /**
     * For subclasses with their own layout: it wires no buttons and builds no account list.
     */
    protected UserSecurityDialog(Context context, String tag, int layout) {
        super(context, tag, layout);
    }

    /**
     * Cast on each click, not when stored, so the listener may be set after the page is built.
     */
    private UiEventListener events() {
        return (UiEventListener) listener;
    }

    @Override
    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /** Lists the accounts of the current login again. */
    public void update(String msg) {
        log("update " + msg);
        LinearLayout list = findViewById(R.id.login_account_list);
        // Cleared first, so calling update again rebuilds rather than duplicates rows.
        list.removeAllViews();
        // Types that already have an account, used below to hide their bind buttons.
        List<String> bound = new ArrayList<>();
        for (LoginAccountInfo info : LoginManager.getInstance().getAccountList()) {
            bound.add(info.getType());
            // One row per bound account, unbinding by its type and open id with empty cancel and
            // callback arguments.
            addRow(list, typeName(info.getType()) + ": " + info.getOpenId(), R.string.login_unbind,
                    v -> events().onUnbindClick(info.getType(), info.getOpenId(), "", ""));
        }
        for (String type : LoginSdkFacade.getInstance().getLoginTypes()) {
            // A type gets a bind row only if not bound and not TU or ATM; with offered types
            // "0,1,2" and an account of type "1", rows appear for 0 and 2 (unless one is TU or
            // ATM).
            if (!bound.contains(type) && !type.equals(LoginFormat.TU.getLoginType())
                    && !type.equals(LoginFormat.ATM.getLoginType())) {
                addRow(list, typeName(type), R.string.login_bind, v -> events().onBindClick(type));
            }
        }
    }

    private void addRow(ViewGroup list, String text, int button, View.OnClickListener click) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(getResources().getColor(R.color.login_text));
        // Width 0 with weight 1 lets the label take the space left, pushing the button to the
        // row's end.
        row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button action = new Button(getContext());
        action.setText(button);
        action.setOnClickListener(click);
        row.addView(action);
        list.addView(row);
    }

    private static String typeName(String type) {
        LoginFormat format = LoginFormat.of(type);
        // Unknown codes are shown as the raw code instead of a format name.
        return format == null ? type : format.name();
    }

    /** Shown: in the window and visible. */
    public boolean isShowing() {
        // Attached to a parent alone is not enough; a hidden page counts as not showing.
        return getParent() != null && getVisibility() == VISIBLE;
    }

    @Override
    public void onDismissed() {
        // Null check: the page can be dismissed before any listener was set.
        if (listener != null) {
            listener.onDisMiss();
        }
    }
}
