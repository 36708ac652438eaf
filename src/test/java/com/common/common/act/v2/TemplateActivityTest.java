/*
 * Tests how TemplateActivity passes its lifecycle to templates through ActivityTemplateManager. A
 * launch first shows the StartAct page. After resume and a looper idle, the GameAct template takes
 * over, receives the saved bundle and records each callback in order. Key events go to whichever
 * template is current. A new activity gets a new manager and detaches the old templates, and an
 * app without template classes fails on create. SdkRun.stop runs after each test, because the
 * application starts the SDK.
 */
package com.common.common.act.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.onlineconfig.SdkRun;

import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.demo.GameAct;
import com.common.demo.StartAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

    /** The application started the SDK: end its "process" so its threads don't reach other tests. */
    @After
    public void stop() throws Exception {
        SdkRun.stop();
    }

    private static ActivityTemplateManager manager() {
        return ActivityTemplateManager.getInstance();
    }

    @Test
    public void startShowsStartPageThenHandsTheActivityToTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher activity is TemplateActivity.
        assertEquals(TemplateActivity.class.getName(), launch.getComponent().getClassName());
        Bundle saved = new Bundle();
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class, launch).create(saved);
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // Until the start page finishes, content shows the start page's text and StartAct is the
        // current template.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Start page"));
        assertTrue(manager().getCurrentTemplate() instanceof StartAct);
        assertTrue(app instanceof UserApp);
        // The helper's context is the activity itself, not the application.
        assertSame(c.get(), UserAppHelper.getInstance().getContext());

        c.start().resume();
        shadowOf(Looper.getMainLooper()).idle(); // the start page finishes once it is up
        GameAct game = (GameAct) manager().getCurrentTemplate();
        // The game receives the very bundle the activity was created with.
        assertSame(saved, game.createdWith);
        // The game gets its pre-create hooks, then the lifecycle from onCreate up to window focus.
        assertEquals(Arrays.asList("preInit", "preOnCreateBeforeSuper", "preOnCreate", "onCreate", "onStart",
                "onResume", "onWindowFocusChanged true"), game.events);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Game page"));
        c.pause();
        assertEquals("onPause", game.events.get(game.events.size() - 1));
    }

    @Test
    public void callsReachTheCurrentTemplateAndResultsComeBack() {
        ActivityController<TemplateActivity> c = Robolectric.buildActivity(TemplateActivity.class).create().start();
        TemplateActivity act = c.get();
        StartAct start = (StartAct) manager().getCurrentTemplate();
        GameAct game = (GameAct) manager().getHost();
        // Back is consumed (true) and A is not (false); both reach the start page, whose events
        // list records them.
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(act.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(Arrays.asList("onCreate", "onStart", "onKeyDown 4", "onKeyDown 29"), start.events);
        // Until the start page finishes, the game has had only its pre-create hooks.
        assertEquals(Arrays.asList("preInit", "preOnCreateBeforeSuper", "preOnCreate"), game.events);

        c.resume();
        shadowOf(Looper.getMainLooper()).idle();
        int startCalls = start.events.size();
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("onKeyDown 4", game.events.get(game.events.size() - 1));
        // A second onCreate2 with a null bundle reaches the game's onCreate without another
        // preOnCreate and leaves the start page untouched.
        manager().onCreate2(null, () -> null);
        assertEquals("onCreate", game.events.get(game.events.size() - 1));
        assertEquals(1, game.events.stream().filter("preOnCreate"::equals).count());
        assertEquals(startCalls, start.events.size());
    }

    @Test
    public void newActivityGetsNewManagerAndOldTemplatesAreDetached() {
        // The first activity is only created, so its start page never finishes.
        Robolectric.buildActivity(TemplateActivity.class).create();
        ActivityTemplateManager old = manager();
        StartAct start = (StartAct) old.getCurrentTemplate();
        GameAct game = (GameAct) old.getHost();

        TemplateActivity second = Robolectric.buildActivity(TemplateActivity.class).create().get();
        assertNotSame(old, manager());
        assertSame(second, manager().getActivity());
        // Creating the second activity detaches both templates of the first one.
        assertTrue(start.events.contains("onDetachedFromActivity"));
        assertTrue(game.events.contains("onDetachedFromActivity"));
        assertNotSame(start, manager().getCurrentTemplate());
    }

    /** An application whose package holds no StartAct/GameAct. */
    public static class NoTemplatesApp extends UserApp {
        @Override
        public String getPackageName() {
            // Under this package name no StartAct or GameAct classes are found.
            return "com.common.nogame";
        }
    }

    @Test
    @Config(application = NoTemplatesApp.class)
    public void missingTemplateClassFails() {
        try {
            Robolectric.buildActivity(TemplateActivity.class).create();
            fail();
        } catch (RuntimeException e) {
            // The exact message of the thrown RuntimeException is compared.
            assertEquals("Act 页面模板加载异常，请联系平台开发", e.getMessage());
        }
    }
}
