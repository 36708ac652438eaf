/*
 * Each default runs the Activity's super call first and last, with nothing of its own. An override
 * chooses whether to call getResult() before its own work, after it, or not at all, and for
 * Boolean calls whether to pass on the Activity's answer or give its own.
 */
package com.common.common.act.v2.template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import app.ui.callback.NotifyListener;
import app.ui.callback.ResultCallback;

/**
 * One page of the SDK's Activity: ActivityTemplateManager forwards every lifecycle and input call
 * of the Activity to the current template. By default each call runs the Activity's own super call
 * through resultCallback.getResult() and returns its result; a template overrides what it handles.
 */
public abstract class PageTemplate {

    /**
     * Set only through setNotifyState and null until then, so a subclass must not use it before
     * that call.
     */
    protected NotifyListener notifyListener;

    public void setNotifyState(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /**
     * The Activity this template was attached to has been replaced by a new one.
     */
    public void onDetachedFromActivity() {
    }

    /**
     * An override that does not call resultCallback.getResult() leaves super.onCreate unrun, and
     * the platform throws. The same holds for onStart through onDestroy.
     */
    public void onCreate(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onStart(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onRestart(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onResume(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onPause(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onStop(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onDestroy(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onWindowFocusChanged(boolean hasFocus, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onPointerCaptureChanged(boolean hasCapture, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    /**
     * Running getResult() calls super.onNewIntent, which does not replace getIntent(); a template
     * that needs the new intent must read the parameter.
     */
    public void onNewIntent(Intent intent, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onTrimMemory(int level, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onLowMemory(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    /**
     * Not calling getResult() here stops the Activity's default back handling from running.
     */
    public void onBackPressed(ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    /**
     * Calling getResult() first and then adding to outState keeps both the views' state and the
     * template's.
     */
    public void onSaveInstanceState(Bundle outState, ResultCallback<Object> resultCallback) {
        resultCallback.getResult();
    }

    /**
     * The Boolean from getResult() is the Activity's own answer. Returning another value changes
     * whether the event counts as handled, and not calling it skips the default dispatch to the
     * views.
     */
    public boolean dispatchTouchEvent(MotionEvent ev, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }

    public boolean onTouchEvent(MotionEvent event, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }

    public boolean onGenericMotionEvent(MotionEvent event, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }

    public boolean dispatchKeyEvent(KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }

    /**
     * Returning true without calling getResult() consumes the key, so the Activity's default key
     * handling never runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return resultCallback.getResult();
    }
}
