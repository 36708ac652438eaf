/*
 * Keeps a view above the soft keyboard and hides it while another sibling is on top. For a view in
 * an Activity, attach sends keyboard shown and hidden events from KeyboardStatusHelper to
 * adjustForKeyboard, which animates translationY up when the visible window ends above the
 * content's bottom and back to zero afterwards. A global layout listener shows the view only while
 * it is its parent's last child. detach stops both.
 */
package app.login2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.common.game.KeyboardStatusHelper;

public class KeyboardLayoutHelper {

    private KeyboardStatusHelper keyboardListener;

    private ObjectAnimator animator;

    private View contentView;

    /**
     * Holds the decor view's height. It is 0 if attach ran before layout, so adjustForKeyboard
     * reads it again while it is 0.
     */
    private int contentHeight;

    /**
     * Last target offset. It stays nonzero after sliding back, so later hidden events run the
     * reset animation again.
     */
    private int translationOffset;
    private Rect visibleRect;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private void adjustForKeyboard(View view) {
        if (contentHeight == 0) {
            contentHeight = contentView.getHeight();
        }
        contentView.getWindowVisibleDisplayFrame(visibleRect);


        // This is the keyboard case. With content 2000, visible bottom 1200 and a view 600 high,
        // the offset is 1200 - (300 + 1000) - 20 = -120. A view centred in the content then rises
        // 120 pixels, leaving its bottom 20 pixels above the visible edge.
        if (contentHeight > visibleRect.bottom) {
            Rect localRect = new Rect();
            view.getLocalVisibleRect(localRect);
            translationOffset = visibleRect.bottom - ((view.getHeight() / 2) + (contentHeight / 2)) - 20;

            // One 200 ms animator per helper, reused by changing its target value.
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(view, "translationY", translationOffset);
                animator.setDuration(200);
            } else {
                animator.setFloatValues(translationOffset);
            }
            animator.start();

        } else if (translationOffset != 0 && animator != null) {
            animator.setFloatValues(0);
            animator.start();

        }
    }

    public void attach(final View anchor) {
        Context context = anchor.getContext();
        // Other contexts leave every field unset, so nothing is listened to.
        if (context instanceof Activity) {
            contentView = ((Activity) context).getWindow().getDecorView();
            contentHeight = contentView.getHeight();
            visibleRect = new Rect();
            keyboardListener = new KeyboardStatusHelper((Activity) anchor.getContext());

            keyboardListener.startListening();
            keyboardListener.setOnKeyboardStatusChangeListener(new KeyboardStatusHelper.KeyboardStatusListener() {
                @Override
                public void onKeyboardShown(int height) {
                    adjustForKeyboard(anchor);

                }

                @Override
                public void onKeyboardHidden(int height) {
                    adjustForKeyboard(anchor);
                }
            });

            ViewTreeObserver viewTreeObserver = anchor.getRootView().getViewTreeObserver();
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (anchor.getParent() == null) return;
                    // 只有位于父布局最上层时才显示
                    int childCount = ((ViewGroup) anchor.getParent()).getChildCount();
                    // The last child draws on top, so the anchor shows only when nothing was added
                    // after it.
                    View view = ((ViewGroup) anchor.getParent()).getChildAt(childCount - 1);
                    if (view != anchor) {
                        anchor.setVisibility(View.INVISIBLE);
                    } else {
                        anchor.setVisibility(View.VISIBLE);
                    }
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void detach() {
        if (keyboardListener != null) {
            keyboardListener.stopListening();
        }
        if (layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
