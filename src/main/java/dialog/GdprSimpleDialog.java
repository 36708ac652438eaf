package dialog;

import android.content.Context;

import com.common.login.ui.R;

/**
 * Second consent screen (dialog 2): "accept all" (button 1) or "manage" the choices (button 2).
 */
public class GdprSimpleDialog extends GdprDialog {
    public GdprSimpleDialog(Context context, OnButtonClickListener clickListener) {
        // No dismiss listener, so only the button clicks report anything.
        super(context, 2, R.layout.gdpr_simple_dialog, clickListener, null);
        bindButton(R.id.gdpr_accept, 1);
        bindButton(R.id.gdpr_manage, 2);
    }
}
