package com.common.game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity: on each layout of its window it
 * compares the window's height with the bottom of the part left visible.
 */
public class KeyboardStatusHelper {

    public interface KeyboardStatusListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private final View decorView;
    private final Rect visibleFrame = new Rect();
    /**
     * Held in a field so stopListening removes the same instance; a fresh method reference would
     * not match.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;
    private KeyboardStatusListener listener;
    /**
     * Starts false, so a first layout with the keyboard closed reports nothing.
     */
    private boolean shown;

    public KeyboardStatusHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
    }

    public void setOnKeyboardStatusChangeListener(KeyboardStatusListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopListening() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private void checkKeyboard() {
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // E.g. a 2000 px window with its visible bottom at 1200 has 800 covered, over 500, so
        // shown.
        int height = decorView.getHeight() - visibleFrame.bottom;
        // More than a quarter of the window covered is a keyboard; a navigation bar is less.
        boolean nowShown = height > decorView.getHeight() / 4;
        if (nowShown == shown) {
            return;
        }
        // Updated even with no listener, so a listener set later hears only later changes.
        shown = nowShown;
        if (listener == null) {
            return;
        }
        if (shown) {
            listener.onKeyboardShown(height);
        } else {
            listener.onKeyboardHidden(height);
        }
    }
}
