package account;

import android.content.Context;
import android.widget.TextView;

import callback.ConfirmCallback;
import callback.ReLoginCallback;

import com.common.login.ui.R;

/**
 * The plain message page of the log out, cancellation, offsite and cancellation-done tags: a text
 * for the tag, a confirm button and the close button. It is a UserSecurityDialog because
 * LoginManager keeps the cancellation page as one.
 */
public class MessageDialog extends UserSecurityDialog {

    public MessageDialog(Context context, String tag) {
        // Uses the protected constructor, so the account-centre buttons and the account list are
        // never wired here.
        super(context, tag, R.layout.login_message_view);
        // update is overridden below to set the message text, so here it does not list accounts.
        update(messageOf(tag));
        findViewById(R.id.login_message_confirm).setOnClickListener(v -> onConfirmClick());
    }

    private String messageOf(String tag) {
        switch (tag) {
            case "login_out_tag":
                return getResources().getString(R.string.login_out_msg);
            case "Cancellation_out_tag":
                return getResources().getString(R.string.login_cancellation_msg);
            case "login_offsite_tag":
                return getResources().getString(R.string.login_offsite_msg);
            // Any other tag, cancellation-done included, shows the cancellation-success message.
            default:
                return getResources().getString(R.string.login_cancellation_success_msg);
        }
    }

    private void onConfirmClick() {
        if (listener instanceof ConfirmCallback) {
            // The page stays until the confirmed action dismisses it.
            ((ConfirmCallback) listener).onConfirm();
            return;
        }
        // Any listener other than a ConfirmCallback gets the page closed before onReLogin. With
        // neither listener type, the page just closes.
        dismiss();
        if (listener instanceof ReLoginCallback) {
            ((ReLoginCallback) listener).onReLogin();
        }
    }

    @Override
    public void update(String msg) {
        ((TextView) findViewById(R.id.login_message_text)).setText(msg);
    }
}
