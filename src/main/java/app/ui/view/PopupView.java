/*
 * Builds a popup from a layout resource, centers it over the current Activity's content, and keeps
 * it clear of the keyboard through its parent layout. The constructor inflates the layout, binds
 * keyboard handling and the close button, and then calls the onCreateContent hook. show adds the
 * popup to the content area, and dismiss hides the keyboard, detaches the popup and runs cleanup.
 * Its width is capped at a dp limit chosen by orientation.
 */
package app.ui.view;

import session.ServiceSession;
import session.SessionUtils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.login2.LoginSdkFacade;

import com.common.common.KeyboardUtils;
import com.common.common.UserAppHelper;
import com.common.common.utils.SystemUtils;

public class PopupView extends KeyboardShiftLayout implements ServiceSession {
    public ViewGroup contentView;
    private float minWidth = -1;
    private float maxWidth = -1;
    private String logPrefix;

    public PopupView(@NonNull Context context, String tag, int layout) {
        super(context);
        // With attachToRoot true, inflate returns the root, so contentView is this popup itself
        // with the layout's views as its children.
        contentView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(layout, this, true);
        // The limit is 360 dp in portrait and 380 dp in landscape, converted to pixels.
        maxWidth = SystemUtils.dpToPx(context, isPortraitScreen() ? 360 : 380);
        logPrefix = String.format("%s --- ", tag);
        setTag(tag);

        bindView(contentView);
        bindCloseButton();

        // This runs from the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        onCreateContent(contentView);
    }

    private void bindCloseButton() {
        View close = contentView.findViewWithTag("login_close_iv");
        if (close != null) {
            close.setOnClickListener(this::onCloseClicked);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
        // Only the close button calls onDismissed; finish dismisses without it.
        onDismissed();
    }

    public void onCreateContent(ViewGroup contentView) {

    }

    public void onDismissed() {

    }

    public void log(String msg) {
        LoginSdkFacade.log(logPrefix + msg);
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    @Override
    public boolean canHandle() {
        return SessionUtils.canHandle(this);
    }

    @Override
    public void open(String msg) {
        show();
    }

    @Override
    public void finish() {
        dismiss();
    }

    public void show() {
        Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        activity.addContentView(this, params);
    }

    public void dismiss() {
        KeyboardUtils.hideKeyboard(this);

        ViewGroup parentView = (ViewGroup) this.getParent();
        if (parentView != null) {
            parentView.removeView(this);
        }
        cleanup();
    }

    /**
     * 宽度不超过最大宽度
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        float width = getMaxWidth();
        // Keeps the mode but lowers the size: a 1440 px spec at density 3 becomes 1080 px in
        // portrait.
        if (widthSize > width) {
            widthSize = (int) width;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthMode), heightMeasureSpec);
    }
}
