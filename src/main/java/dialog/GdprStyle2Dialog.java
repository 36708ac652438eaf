package dialog;

import android.content.Context;

import com.common.login.ui.R;

/**
 * Single-button consent screen (dialog 4, page style 2): "accept" is button 1.
 */
public class GdprStyle2Dialog extends GdprDialog {
    public GdprStyle2Dialog(Context context, OnButtonClickListener clickListener) {
        // Button 1 is the only way out, and no dismiss listener is told.
        super(context, 4, R.layout.gdpr_style2_dialog, clickListener, null);
        bindButton(R.id.gdpr_accept, 1);
    }
}
