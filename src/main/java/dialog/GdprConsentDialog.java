/*
 * Builds dialog 1 from its layout. It hides either purpose section when its flag is false and
 * wires both buttons through the base class, which reports them together with the dialog id.
 */
package dialog;

import android.content.Context;
import android.view.View;

import com.common.login.ui.R;

/**
 * First consent screen (dialog 1): the purposes asked for, "accept all" (button 1) and
 * "more options" (button 2).
 */
public class GdprConsentDialog extends GdprDialog {
    public interface OnDismissListener {
        void onDismiss(int dialogId, boolean byUser);
    }

    public GdprConsentDialog(Context context, boolean showDataPurpose, boolean showAdsPurpose,
                             OnButtonClickListener clickListener, OnDismissListener dismissListener) {
        // The dismiss listener receives dialog id 1 and whether a button press closed the dialog.
        super(context, 1, R.layout.gdpr_consent_dialog, clickListener, dismissListener);
        findViewById(R.id.gdpr_purpose_data).setVisibility(showDataPurpose ? View.VISIBLE : View.GONE);
        findViewById(R.id.gdpr_purpose_ads).setVisibility(showAdsPurpose ? View.VISIBLE : View.GONE);
        bindButton(R.id.gdpr_accept, 1);
        bindButton(R.id.gdpr_more, 2);
    }
}
