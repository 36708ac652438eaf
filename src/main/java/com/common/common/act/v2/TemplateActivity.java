/*
 * Hands every lifecycle and input call of this Activity to ActivityTemplateManager, together with
 * a lambda that makes the matching super call, so the manager and its page template decide whether
 * and when the platform default runs. Boolean calls return whatever the manager returns, which is
 * the super result only if the lambda was used. onCreate registers this Activity with
 * UserAppHelper and binds the manager to it before anything is forwarded.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import app.ui.callback.PageHost;
import app.ui.callback.PageOwner;

import com.common.common.UserAppHelper;

/**
 * The SDK's Activity (the launcher): binds a new ActivityTemplateManager to itself and forwards
 * every lifecycle and input call to the current page template, whose default runs the super call.
 */
public class TemplateActivity extends Activity implements PageHost, PageOwner {

    /**
     * Looked up on every call rather than cached, so each forward reaches whatever instance
     * getInstance returns at that moment.
     */
    private ActivityTemplateManager manager() {
        return ActivityTemplateManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the helper and the manager must know this Activity as current, host and
        // owner before onCreate2 hands the call on.
        UserAppHelper.getInstance().attachContext(this);
        UserAppHelper.getInstance().setCurrentActivity(this);
        ActivityTemplateManager.attachActivity(this);
        manager().setHost(this);
        manager().setOwner(this);
        manager().onCreate2(savedInstanceState, () -> {
            // The platform requires super.onCreate to be called; if this lambda never runs,
            // Android throws SuperNotCalledException after onCreate returns.
            super.onCreate(savedInstanceState);
            return null;
        });
    }

    /**
     * The PageHost and PageOwner methods give the manager this Activity and a way to finish it.
     */
    @Override
    public Activity getAct() {
        return this;
    }

    @Override
    public void finishAct() {
        finish();
    }

    @Override
    protected void onStart() {
        // As with onCreate, the lambdas for onStart, onRestart, onResume, onPause, onStop and
        // onDestroy must run, or the platform throws for the missing super call.
        manager().onStart2(() -> {
            super.onStart();
            return null;
        });
    }

    @Override
    protected void onRestart() {
        manager().onRestart2(() -> {
            super.onRestart();
            return null;
        });
    }

    @Override
    protected void onResume() {
        // Set again on each resume, so UserAppHelper points at this Activity again whenever it
        // returns to the foreground.
        UserAppHelper.getInstance().setCurrentActivity(this);
        manager().onResume2(() -> {
            super.onResume();
            return null;
        });
    }

    @Override
    protected void onPause() {
        manager().onPause2(() -> {
            super.onPause();
            return null;
        });
    }

    @Override
    protected void onStop() {
        manager().onStop2(() -> {
            super.onStop();
            return null;
        });
    }

    @Override
    protected void onDestroy() {
        manager().onDestroy2(() -> {
            super.onDestroy();
            return null;
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        manager().onWindowFocusChanged2(hasFocus, () -> {
            super.onWindowFocusChanged(hasFocus);
            return null;
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        manager().onConfigurationChanged2(newConfig, () -> {
            super.onConfigurationChanged(newConfig);
            return null;
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        manager().onPointerCaptureChanged2(hasCapture, () -> {
            super.onPointerCaptureChanged(hasCapture);
            return null;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        manager().onRequestPermissionsResult2(requestCode, permissions, grantResults, () -> {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return null;
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        manager().onNewIntent2(intent, () -> {
            super.onNewIntent(intent);
            return null;
        });
    }

    @Override
    public void onTrimMemory(int level) {
        manager().onTrimMemory2(level, () -> {
            super.onTrimMemory(level);
            return null;
        });
    }

    @Override
    public void onLowMemory() {
        manager().onLowMemory2(() -> {
            super.onLowMemory();
            return null;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager().onActivityResult2(requestCode, resultCode, data, () -> {
            super.onActivityResult(requestCode, resultCode, data);
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        // If the lambda is skipped, the back press is swallowed; running it lets the Activity's
        // default back handling happen.
        manager().onBackPressed2(() -> {
            super.onBackPressed();
            return null;
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        manager().onRestoreInstanceState2(savedInstanceState, () -> {
            super.onRestoreInstanceState(savedInstanceState);
            return null;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // If the lambda is skipped, the views' own state is not saved into outState.
        manager().onSaveInstanceState2(outState, () -> {
            super.onSaveInstanceState(outState);
            return null;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The lambda returns super's answer; a template may return its own value instead, which
        // decides whether the event counts as consumed.
        return manager().dispatchTouchEvent2(ev, () -> super.dispatchTouchEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return manager().onTouchEvent2(event, () -> super.onTouchEvent(event));
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return manager().onGenericMotionEvent2(event, () -> super.onGenericMotionEvent(event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return manager().dispatchKeyEvent2(event, () -> super.dispatchKeyEvent(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return manager().onKeyDown2(keyCode, event, () -> super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return manager().onKeyUp2(keyCode, event, () -> super.onKeyUp(keyCode, event));
    }
}
