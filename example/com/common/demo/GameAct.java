/*
 * Serves as the demo's game page: before the superclass setup it registers itself as the template
 * manager's host, in onCreate it builds a green text view, and it records each lifecycle step in
 * events and each SDK callback in callbacks, printing both to standard output. Callbacks that
 * arrive once the view exists are also appended to the on-screen text, so a snapshot shows them.
 */
package com.common.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import app.ui.callback.PageHost;
import app.ui.callback.ResultCallback;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.act.v2.template.GamePageTemplate;
import com.common.game.GameCommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Example: the game's page. It is the host GameCallbackBridge talks to (set in
 * preOnCreateBeforeSuper, before the start page runs) and prints each callback it gets.
 */
public class GameAct extends GamePageTemplate implements PageHost, GameCommonCallback {

    /**
     * Lifecycle steps in call order, filled only through log().
     */
    public final List<String> events = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList, so it can be iterated while further callbacks are being added.
     */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The bundle onCreate received, kept for inspection after the page is up.
     */
    public Bundle createdWith;
    /**
     * Stays null until onCreate runs; received() checks it for that reason.
     */
    private TextView view;

    void log(String event) {
        events.add(event);
        System.out.println("[GameAct] " + event);
    }

    @Override
    public void preInit() {
        log("preInit");
    }

    @Override
    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
        // Registers this page as host before the superclass setup, so the bridge has a host by the
        // time the start page runs.
        ActivityTemplateManager.getInstance().setHost(this);
        log("preOnCreateBeforeSuper");
    }

    @Override
    public void preOnCreate(Bundle savedInstanceState) {
        log("preOnCreate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        // Superclass first, so the template's own setup is done before the view is built on top of
        // it.
        super.onCreate(savedInstanceState, resultCallback);
        createdWith = savedInstanceState;
        // The context comes from the manager's Activity, so the manager must already hold one
        // here.
        view = new TextView(getAct());
        view.setText("Game page\n");
        view.setTextSize(22);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(0xA8, 0xE6, 0xA1));
        view.setGravity(Gravity.CENTER);
        notifyListener.setContentView(view);
        log("onCreate");
    }

    @Override
    public void onStart(ResultCallback<Object> resultCallback) {
        super.onStart(resultCallback);
        log("onStart");
    }

    @Override
    public void onResume(ResultCallback<Object> resultCallback) {
        super.onResume(resultCallback);
        log("onResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, ResultCallback<Object> resultCallback) {
        super.onWindowFocusChanged(hasFocus, resultCallback);
        log("onWindowFocusChanged " + hasFocus);
    }

    @Override
    public void onPause(ResultCallback<Object> resultCallback) {
        super.onPause(resultCallback);
        log("onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        // Logged before delegating, so the key shows in events whatever super returns.
        log("onKeyDown " + keyCode);
        return super.onKeyDown(keyCode, event, resultCallback);
    }

    @Override
    public void onDetachedFromActivity() {
        log("onDetachedFromActivity");
    }

    @Override
    public Activity getAct() {
        // Not a stored field: every call asks the manager, so it follows whichever Activity the
        // manager currently holds.
        return ActivityTemplateManager.getInstance().getActivity();
    }

    @Override
    public void finishAct() {
        getAct().finish();
    }

    @Override
    public void commonCallbackByList(String callbackName, List<Map<String, String>> list) {
        received(callbackName + " " + list);
    }

    @Override
    public void commonCallbackByMap(String callbackName, HashMap<String, Object> map) {
        // Copied into a TreeMap so keys print sorted, e.g. {b=2, a=1} prints as {a=1, b=2}, giving
        // a stable line in callbacks.
        received(callbackName + " " + new TreeMap<>(map));
    }

    private void received(String callback) {
        callbacks.add(callback);
        System.out.println("[GameAct] callback " + callback);
        // A callback before onCreate is only recorded and printed, since there is no view to
        // append to yet.
        if (view != null) {
            view.append("\n" + callback);
        }
    }
}
