/*
 * Routes an Android activity's lifecycle, input and result callbacks to one of two page templates
 * loaded by reflection: a start template that runs first, and a game template that takes over once
 * the start template reports it has finished. One static instance holds the activity, both
 * templates and the saved-state bundle. attachActivity replaces that instance and calls
 * initTemplates, which loads the templates, routes their content-view requests to the activity and
 * preloads the game template. Each method ending in 2 forwards to the current template, so
 * initTemplates must have run first. onCreate2 stores the bundle that switchToGameTemplate later
 * passes to the game template's onCreate.
 */
package com.common.common.act.v2;

import app.ui.callback.NotifyListener;
import app.ui.callback.PageHost;
import app.ui.callback.PageOwner;
import app.ui.callback.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.template.GamePageTemplate;
import com.common.common.act.v2.template.PageTemplate;
import com.common.common.act.v2.template.StartPageTemplate;

import java.lang.ref.WeakReference;

/**
 * 管理页面模板生命周期
 */
public class ActivityTemplateManager {

    /**
     * Set only by attachActivity; on an instance created through getInstance it stays null, and
     * template content-view requests are then ignored.
     */
    private Activity activity;
    /**
     * Held weakly, so getOwner returns null once the owner has been collected.
     */
    private WeakReference<PageOwner> owner;
    private PageHost host;
    /**
     * Receives every forwarded callback; it is null until initTemplates runs and later changes
     * from the start template to the game template.
     */
    private PageTemplate currentTemplate;//当前页面状态
    /**
     * Set to null during the switch, so later identity checks against it no longer match the
     * current template.
     */
    private StartPageTemplate startTemplate;//启动器
    private GamePageTemplate gameTemplate;//全量代码
    /**
     * Bundle from the last onCreate2. The game template reads it on its delayed onCreate because
     * it was not current when the activity was created.
     */
    private Bundle savedState;

    private static ActivityTemplateManager instance;
    /**
     * True once initTemplates has run; setOwner and setHost reset it to false when given a
     * Context.
     */
    private boolean launched = false;

    private void setActivityView(View v) {
        Activity activity = this.currentActivity();
        if (activity != null) {
            activity.setContentView(v);
        }
    }


    private Activity currentActivity() {
        if (this.activity != null) {
            return this.activity;
        } else {
            return null;
        }
    }

    private void setActivityLayout(int layoutResID) {
        Activity activity = this.currentActivity();
        if (activity != null) {
            activity.setContentView(layoutResID);
        }
    }

    /**
     * Creates a bare instance with no activity or templates when none exists; only attachActivity
     * produces one that can forward callbacks.
     */
    public static ActivityTemplateManager getInstance() {
        if (instance == null) {
            instance = new ActivityTemplateManager();
        }
        return instance;
    }

    private ActivityTemplateManager() {

    }

    // 启动页结束后切换到游戏模板，并补齐其生命周期
    private void switchToGameTemplate() {
        // After a switch the current template is the game template and startTemplate is null, so a
        // repeated onStartFinished does nothing.
        if (getCurrentTemplate() == startTemplate) {
            // The start template is paused before the swap. The callbacks here return null because
            // no result is used.
            this.currentTemplate.onPause(new ResultCallback<Object>() {
                @Override
                public Object getResult() {
                    return null;
                }
            });
            this.currentTemplate = this.gameTemplate;
            this.startTemplate = null;
            // The activity has already passed create, start and resume, so they are replayed on
            // the game template in that order, with window focus last.
            this.currentTemplate.onCreate(savedState, new ResultCallback<Object>() {
                @Override
                public Object getResult() {
                    return null;
                }
            });
            this.currentTemplate.onStart(new ResultCallback<Object>() {
                @Override
                public Object getResult() {
                    return null;
                }
            });
            this.currentTemplate.onResume(new ResultCallback<Object>() {
                @Override
                public Object getResult() {
                    return null;
                }
            });
            //让游戏继续获得焦点
            this.currentTemplate.onWindowFocusChanged(true, new ResultCallback<Object>() {
                @Override
                public Object getResult() {
                    return null;
                }
            });
        }
    }


    /**
     * Detaches both templates from any previous instance, then builds a fresh instance bound to
     * the given activity and loads new templates.
     */
    static void attachActivity(Activity activity) {

        if (instance != null) {
            if (instance.startTemplate != null) {
                instance.startTemplate.onDetachedFromActivity();
            }
            if (instance.gameTemplate != null) {
                instance.gameTemplate.onDetachedFromActivity();
            }
        }

        instance = new ActivityTemplateManager();
        instance.activity = activity;
        instance.initTemplates();
    }

    /**
     * Like every method ending in 2, this forwards to the current template and throws
     * NullPointerException if initTemplates has not run.
     */
    public void onRestart2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onRestart(resultCallback);
    }

    public void onDestroy2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onDestroy(resultCallback);
    }

    public void setOwner(PageOwner owner) {

        // Only a Context owner clears the launched flag; any other owner is stored without
        // touching it.
        if (owner instanceof Context) {
            this.launched = false;
        }
        this.owner = new WeakReference<>(owner);
    }

    /**
     * The returned boolean is the template's answer, passed back unchanged.
     */
    public boolean dispatchTouchEvent2(MotionEvent ev, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().dispatchTouchEvent(ev, resultCallback);
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void onConfigurationChanged2(@NonNull Configuration newConfig, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onConfigurationChanged(newConfig, resultCallback);
    }

    public void onPointerCaptureChanged2(boolean hasCapture, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onPointerCaptureChanged(hasCapture, resultCallback);
    }


    public void onRequestPermissionsResult2(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onRequestPermissionsResult(requestCode, permissions, grantResults, resultCallback);
    }

    public boolean onGenericMotionEvent2(MotionEvent event, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().onGenericMotionEvent(event, resultCallback);
    }

    public void onResume2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onResume(resultCallback);
    }

    public void onWindowFocusChanged2(boolean hasFocus, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onWindowFocusChanged(hasFocus, resultCallback);
    }

    public boolean dispatchKeyEvent2(KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().dispatchKeyEvent(event, resultCallback);
    }

    public void onStart2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onStart(resultCallback);
    }

    public boolean onTouchEvent2(MotionEvent event, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().onTouchEvent(event, resultCallback);
    }

    public void onNewIntent2(Intent intent, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onNewIntent(intent, resultCallback);
    }


    public void onTrimMemory2(int level, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onTrimMemory(level, resultCallback);
    }

    public void onStop2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onStop(resultCallback);
    }

    public void setHost(PageHost host) {
        // Same rule as setOwner: a host that is a Context clears the launched flag.
        if (host instanceof Context) {
            this.launched = false;
        }
        this.host = host;
    }

    public void onPause2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onPause(resultCallback);
    }

    public void initTemplates() {
        this.launched = true;
        // Template class names come from the application package; for package com.example.game the
        // classes are com.example.game.StartAct and com.example.game.GameAct.
        String packageName = UserAppHelper.getApplication().getPackageName();


        // The cast to the concrete template type happens here, outside createTemplate's catch
        // blocks, so a class of the wrong subtype throws ClassCastException at this line.
        this.startTemplate = (StartPageTemplate) createTemplate(packageName + "." + "StartAct");
        this.gameTemplate = (GamePageTemplate) createTemplate(packageName + "." + "GameAct");

        // createTemplate returns null on a caught failure, so a missing or uninstantiable class
        // for either template ends here.
        if (this.startTemplate == null || this.gameTemplate == null) {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }

        // The start template can set the activity's content and, by signalling onStartFinished,
        // hand control to the game template.
        this.startTemplate.setNotifyState(new NotifyListener() {
            @Override
            public void setContentLayout(int layoutResID) {
                setActivityLayout(layoutResID);
            }

            @Override
            public void setContentView(View v) {
                setActivityView(v);
            }

            @Override
            public void onStartFinished() {
                switchToGameTemplate();
            }


        });

        this.gameTemplate.setNotifyState(new NotifyListener() {
            @Override
            public void setContentLayout(int layoutResID) {
                setActivityLayout(layoutResID);
            }

            @Override
            public void setContentView(View v) {
                setActivityView(v);
            }

            // Left empty, so only the start template can trigger the switch.
            @Override
            public void onStartFinished() {

            }

        });

        // The start template receives callbacks first, while the game template prepares in the
        // background through preInit.
        this.currentTemplate = this.startTemplate;
        this.gameTemplate.preInit();//预加载
    }


    public PageOwner getOwner() {
        if (this.owner == null) {
            return null;
        } else {
            return this.owner.get();
        }
    }

    public PageTemplate getCurrentTemplate() {
        return currentTemplate;
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onActivityResult(requestCode, resultCode, data, resultCallback);
    }

    public void onLowMemory2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onLowMemory(resultCallback);
    }

    public void onBackPressed2(ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onBackPressed(resultCallback);
    }

    public boolean onKeyUp2(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().onKeyUp(keyCode, event, resultCallback);
    }

    public void onRestoreInstanceState2(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onRestoreInstanceState(savedInstanceState, resultCallback);
    }

    /**
     * The bundle is saved first so switchToGameTemplate can reuse it later.
     */
    public void onCreate2(Bundle savedInstanceState, ResultCallback<Object> resultCallback) {
        this.savedState = savedInstanceState;
        // While the start template is current, the game template gets one hook before the current
        // template's onCreate and another after it. Once the game template is current, neither
        // hook is called.
        if (this.gameTemplate != null && getCurrentTemplate() == startTemplate) {
            this.gameTemplate.preOnCreateBeforeSuper(savedInstanceState);
        }
        this.getCurrentTemplate().onCreate(savedInstanceState, resultCallback);
        if (this.gameTemplate != null && getCurrentTemplate() == startTemplate) {
            this.gameTemplate.preOnCreate(savedInstanceState);
        }
    }

    /**
     * Needs an accessible no-argument constructor. On the four caught exceptions it prints the
     * stack trace and returns null, while exceptions thrown by the constructor itself propagate.
     */
    PageTemplate createTemplate(String className) {
        try {
            Class clazz = Class.forName(className);
            return (PageTemplate) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PageHost getHost() {
        return host;
    }

    /**
     * Returns the current template's decision on whether the key-down event was handled.
     */
    public boolean onKeyDown2(int keyCode, KeyEvent event, ResultCallback<Boolean> resultCallback) {
        return this.getCurrentTemplate().onKeyDown(keyCode, event, resultCallback);
    }

    /**
     * State is saved by whichever template is current, so a save before the switch comes from the
     * start template.
     */
    public void onSaveInstanceState2(Bundle outState, ResultCallback<Object> resultCallback) {
        this.getCurrentTemplate().onSaveInstanceState(outState, resultCallback);
    }
}
