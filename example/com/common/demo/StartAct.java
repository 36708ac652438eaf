package com.common.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import app.ui.callback.ResultCallback;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.act.v2.template.StartPageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: the game's start page. Shows a splash, runs the launcher work once the page is up, then
 * hands the Activity over to GameAct through onStartFinished().
 */
public class StartAct extends StartPageTemplate {

    public final List<String> events = new ArrayList<>();
    private boolean launched;

    void log(String event) {
        events.add(event);
        System.out.println("[StartAct] " + event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        super.onCreate(savedInstanceState, resultCallback);
        Activity act = ActivityTemplateManager.getInstance().getActivity();
        TextView view = new TextView(act);
        view.setText("Start page\n(loading the game...)");
        view.setTextSize(28);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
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
        if (!launched) {
            launched = true;
            runLauncher();
        }
    }

    @Override
    public void onPause(ResultCallback<Object> resultCallback) {
        super.onPause(resultCallback);
        log("onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        log("onKeyDown " + keyCode);
        return super.onKeyDown(keyCode, event, resultCallback);
    }

    @Override
    public void onDetachedFromActivity() {
        log("onDetachedFromActivity");
    }

    /**
     * The launcher work of the start page (the GDPR launcher flow goes here); when it is done,
     * finishStart() hands over to the game. Runs after the page is up, not inside a lifecycle call.
     */
    private void runLauncher() {
        new Handler(Looper.getMainLooper()).post(this::finishStart);
    }

    private void finishStart() {
        log("onStartFinished");
        notifyListener.onStartFinished();
    }
}
