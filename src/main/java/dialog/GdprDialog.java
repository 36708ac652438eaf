package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Base of the GDPR dialogs: a layout whose buttons report (dialogId, buttonId) to the listener.
 * A listener that returns true closes the dialog.
 */
public class GdprDialog extends Dialog {
    public interface OnButtonClickListener {
        boolean onClick(int dialogId, int buttonId);

        void onCancel();
    }

    protected final int dialogId;
    protected final OnButtonClickListener clickListener;
    private final GdprConsentDialog.OnDismissListener dismissListener;
    /**
     * Set only when a button click closes the dialog. Any other dismiss reports false.
     */
    private boolean byUser;

    protected GdprDialog(Context context, int dialogId, int layoutId, OnButtonClickListener clickListener,
                         GdprConsentDialog.OnDismissListener dismissListener) {
        super(context);
        this.dialogId = dialogId;
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        // The user has to choose: back and outside taps do not close a consent dialog.
        setCancelable(false);
        // Runs on every dismiss, including one made from code, which reports byUser false.
        setOnDismissListener(d -> {
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss(this.dialogId, byUser);
            }
        });
    }

    /** A button in the theme colour (tinting its background keeps its pressed state) that reports buttonId. */
    protected void bindButton(int viewId, int buttonId) {
        View button = findViewById(viewId);
        button.setBackgroundTintList(ColorStateList.valueOf(themeColor()));
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
        button.setOnClickListener(v -> click(buttonId));
    }

    protected void click(int buttonId) {
        // Without a listener every button closes the dialog. With one, returning false keeps the
        // dialog open.
        if (clickListener == null || clickListener.onClick(dialogId, buttonId)) {
            byUser = true;
            dismiss();
        }
    }

    /** DialogTheme.themeColor, with #RGB widened to #RRGGBB. */
    protected static int themeColor() {
        String c = DialogTheme.themeColor;
        // "#abc" becomes "#aabbcc". Any other length goes to parseColor unchanged.
        if (c.length() == 4) {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        return Color.parseColor(c);
    }
}
