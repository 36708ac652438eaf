/*
 * Tests the views beneath the login pages directly in the content frame of a TemplateActivity:
 * PopupView, EmptyView, KeyboardLayoutHelper and LoginSelectCnBar. count tallies the direct
 * children of content that carry a tag. settle moves the main looper 500 ms, so posted and delayed
 * work runs before a check. keyboard changes the display height and sends a global layout, which
 * is how the tests make the keyboard appear and go. tearDown ends the SDK after each test.
 */
package com.common.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.login2.KeyboardLayoutHelper;
import app.ui.view.EmptyView;
import app.ui.view.PopupView;

import com.common.common.act.v2.TemplateActivity;
import com.common.login.ui.R;

import app.onlineconfig.SdkRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

/** The views under the login pages, in an activity of the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LoginViewsTest {
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        content = activity.findViewById(android.R.id.content);
    }

    /** The SDK's process ends with the test, so its singletons and threads don't reach other classes. */
    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    private int count(String tag) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only direct children of content count, which is where popups, the mask and the empty
            // view are added.
            n += tag.equals(content.getChildAt(i).getTag()) ? 1 : 0;
        }
        return n;
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The keyboard covers the lower part of the window (the visible frame ends higher), then goes. */
    private void keyboard(boolean shown) {
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // With a root view 800 px high, the display becomes 400 px while the keyboard is shown and
        // 800 px after.
        display.setHeight(shown ? content.getRootView().getHeight() / 2 : content.getRootView().getHeight());
        // Sending the global layout makes the listeners measure the new visible frame at once.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        settle();
    }

    @Test
    public void popupCloseDismissesAndOneMaskAndEmptyViewPerActivity() {
        final boolean[] dismissed = {false};
        PopupView first = new PopupView(activity, "first", R.layout.login_message_view) {
            @Override
            public void onDismissed() {
                dismissed[0] = true;
            }
        };
        PopupView second = new PopupView(activity, "second", R.layout.login_loading_view);
        first.show();
        second.show();
        new EmptyView(activity).show();
        new EmptyView(activity).show();
        // Two popups share one mask, and two EmptyViews leave one view with the empty tag.
        assertEquals(1, count("LOGIN_NO_TOUCH_TAG"));
        assertEquals(1, count(EmptyView.emptyTag));

        first.findViewWithTag("login_close_iv").performClick();
        // The close button calls onDismissed and detaches the popup from its parent.
        assertTrue(dismissed[0]);
        assertNull(first.getParent());
        // The first popup owned the mask, so it goes with it.
        assertEquals(0, count("LOGIN_NO_TOUCH_TAG"));
        // The second popup stays just below the last child of content.
        assertEquals(second, content.getChildAt(content.getChildCount() - 2));
    }

    @Test
    public void keyboardMovesPopupAndHelperViewAboveItAndBack() {
        PopupView popup = new PopupView(activity, "kb", R.layout.login_account_view);
        popup.show();
        View anchor = new FrameLayout(activity);
        // An anchor 200 px high across the full width, for the helper to move.
        content.addView(anchor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200));
        new KeyboardLayoutHelper().attach(anchor);
        settle();

        keyboard(true);
        // With the keyboard shown, both move up (negative translation); once it goes, both return
        // to 0 within 0.1.
        assertTrue(popup.getTranslationY() < 0);
        assertTrue(anchor.getTranslationY() < 0);
        keyboard(false);
        assertEquals(0f, popup.getTranslationY(), 0.1f);
        assertEquals(0f, anchor.getTranslationY(), 0.1f);
    }

    @Test
    public void selectBarReportsTouchedLetterAndClearsOnRelease() {
        LoginSelectCnBar bar = new LoginSelectCnBar(activity);
        // A bar 60 by 260 px; settle lays it out before the touches.
        content.addView(bar, new FrameLayout.LayoutParams(60, 260));
        settle();
        final String[] letter = {null};
        bar.setOnTouchingLetterChangedListener(l -> letter[0] = l);

        long t = SystemClock.uptimeMillis();
        // A press at x 30, y 25 selects "C" and shows a dialog with that letter; the release hides
        // the dialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 25, 0));
        assertEquals("C", letter[0]);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The dialog's content holds a layout whose first child is the letter's TextView.
        ViewGroup letterLayout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("C", ((TextView) letterLayout.getChildAt(0)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 25, 0));
        assertFalse(popup.isShowing());
    }
}
