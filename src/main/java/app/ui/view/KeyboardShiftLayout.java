/*
 * Frames a bound view so it slides up above the soft keyboard and back down when the keyboard
 * hides, while a dimming mask behind it swallows touches. bindView wires a keyboard-status
 * listener and a global-layout listener to the bound view. moveAboveKeyboard turns the window's
 * visible frame into a translationY animation, and cleanup undoes the mask, the listeners and the
 * shift. bindView must run with an Activity context before cleanup or any keyboard event, since
 * both use the decor view and helper it sets up.
 */
package app.ui.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.KeyboardUtils;
import com.common.common.UserAppHelper;
import com.common.common.utils.SystemUtils;
import com.common.game.KeyboardStatusHelper;

public class KeyboardShiftLayout extends FrameLayout {

    /**
     * Full decor height with no keyboard shown; it is zero until the decor view has been laid out.
     */
    private int baseHeight;
    private int offset;
    private int navigationBarHeight = 0;
    /**
     * Created on the first shift and then reused; it keeps the target view it was created with,
     * and later calls only change its end value.
     */
    private ObjectAnimator animator;
    private FrameLayout mask;
    private String maskTag = "LOGIN_NO_TOUCH_TAG";
    private KeyboardStatusHelper keyboardHelper;
    private View decorView;
    private Rect visibleFrame;
    private boolean portrait;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public KeyboardShiftLayout(@NonNull Context context) {
        super(context);
        loadNavigationBarHeight();
        addMask();
        portrait = isPortraitScreen();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMask() {
        Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Only the first layout in the window adds a mask; later ones leave mask null, so their
        // cleanup does not remove the shared one.
        View tagView = activity.getWindow().getDecorView().findViewWithTag(maskTag);
        if (tagView != null) {
            return;
        }

        mask = new FrameLayout(activity);
        mask.setTag(maskTag);
        mask.setBackgroundColor(Color.argb(160,0,0,0));
        mask.setOnTouchListener(this::onMaskTouch);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        activity.addContentView(mask, params);
    }

    /**
     * Returning true consumes every touch on the mask so nothing behind it reacts; a tap outside
     * the popup just hides the keyboard.
     */
    private boolean onMaskTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(this);
        return true;
    }

    private void loadNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight =  resources.getDimensionPixelSize(resourceId);
        }
    }

    public void cleanup() {
        if (mask != null) {
            ViewGroup parentView = (ViewGroup) mask.getParent();
            if (parentView != null) {
                parentView.removeView(mask);
            }
        }
        // Runs one more shift check, so a view left raised animates back to 0 once the visible
        // frame no longer ends above the base height.
        moveAboveKeyboard(this);
        keyboardHelper.stopListening();
        // The listener went to the window's observer when this layout was added to it.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void bindView(final View view) {
        Context context = getContext();
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
            // May still be 0 if the window is not laid out yet; moveAboveKeyboard fills it in
            // later.
            baseHeight = decorView.getHeight();
            visibleFrame = new Rect();
            keyboardHelper = new KeyboardStatusHelper((Activity) getContext());
            keyboardHelper.startListening();
            keyboardHelper.setOnKeyboardStatusChangeListener(new KeyboardStatusHelper.KeyboardStatusListener() {
                @Override
                public void onKeyboardShown(int height) {
                    // Shown and hidden events take the same path, since the shift is recomputed
                    // from the visible frame each time.
                    adjustView(KeyboardShiftLayout.this, view);
                }

                @Override
                public void onKeyboardHidden(int height) {
                    adjustView(KeyboardShiftLayout.this, view);
                }
            });

            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isPortrait(KeyboardShiftLayout.this)) {
                        return;
                    }
                    ViewParent parent = view.getParent();
                    if (parent == null) {
                        return;
                    }

                    // 竖屏时只显示最上层的view
                    int checkIndex = ((ViewGroup) view.getParent()).getChildCount() - 1;
                    View lastView = ((ViewGroup) view.getParent()).getChildAt(checkIndex);
                    // When another view was added to the same parent after this one, this view
                    // goes invisible but keeps its layout space.
                    if (lastView != view) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            };
            getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public int dpToPx(float dp) {
        return SystemUtils.dpToPx(getContext(), dp);
    }


    public static boolean isPortrait(KeyboardShiftLayout keyboardShiftLayout) {
        return keyboardShiftLayout.portrait;
    }

    public static void adjustView(KeyboardShiftLayout keyboardShiftLayout, View view) {
        keyboardShiftLayout.moveAboveKeyboard(view);
    }

    private void moveAboveKeyboard(View view) {
        if (baseHeight == 0) {
            baseHeight = decorView.getHeight();
        }
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // A visible frame ending above the base height means the keyboard covers the lower part of
        // the window.
        if (baseHeight > visibleFrame.bottom) {
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            // Moves the centered view's bottom to 15 px above the visible bottom. With base 2000,
            // visible bottom 1200 and view height 600, the offset is 1200 - (300 + 1000) - 15 =
            // -115, which lifts the view 115 px over 200 ms.
            offset = visibleFrame.bottom - (view.getHeight() / 2 + baseHeight / 2) - 15;
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(view, "translationY", offset).setDuration(200);
            } else {
                animator.setFloatValues(offset);
            }
            animator.start();
        } else {
            // With no keyboard shown, it animates back to 0 only if an earlier shift happened.
            if (offset != 0 && animator != null) {
                animator.setFloatValues(0);
                animator.start();
            }
        }
    }

    public boolean isPortraitScreen() {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    public int getScreenOrientation() {
        if (getContext() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return getContext().getResources().getConfiguration().orientation;
    }
}
