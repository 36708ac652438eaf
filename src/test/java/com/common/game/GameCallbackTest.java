/*
 * Tests that callbacks raised on the SDK side reach the game host. Each test builds a
 * TemplateActivity with Robolectric and takes the GameAct host from ActivityTemplateManager. It
 * then fires a callback through GameCallbackBridge, GameSdkBridge, GameCallbackBase or the
 * activity lifecycle, and compares the string the host added to its callbacks list. Each expected
 * string is the callback name followed by its arguments keyed by name, such as "payFailedCallback
 * {msg=no money, orderId=o1}". The SDK started by the application is stopped after each test.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;

import app.callback.GameCallbackBridge;
import app.login.GameCallbackBase;
import app.onlineconfig.SdkRun;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.act.v2.TemplateActivity;
import com.common.demo.GameAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest {

    /** The application started the SDK: end its "process" so its threads don't reach other tests. */
    @After
    public void stop() throws Exception {
        SdkRun.stop();
    }

    private GameAct startGame() {
        // setup() runs the activity through create, start and resume, so the template host exists
        // by the time it is looked up.
        Robolectric.buildActivity(TemplateActivity.class).setup();
        // The cast relies on the template host being a GameAct in this app.
        return (GameAct) ActivityTemplateManager.getInstance().getHost();
    }

    private static String last(GameAct game) {
        // Returns the newest callback the host recorded. On an empty list, index -1 throws, which
        // fails the test.
        return game.callbacks.get(game.callbacks.size() - 1);
    }

    @Test
    public void bridgeHandlersReachTheHostWithNameAndKeys() {
        GameAct game = startGame();
        GameCallbackBridge.getInstance().onPayFailed("o1", "no money");
        // The failure message and the order id arrive under the keys msg and orderId.
        assertEquals("payFailedCallback {msg=no money, orderId=o1}", last(game));
        GameCallbackBridge.getInstance().onRefundProducts(Collections.singletonList(Collections.singletonMap("id", "p")));
        assertEquals("getRefundProductCallback [{id=p}]", last(game));
    }

    @Test
    public void appGoingToBackgroundAndBackReachesTheGame() {
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        GameAct game = (GameAct) ActivityTemplateManager.getInstance().getHost();
        // Pausing and stopping the only activity sends the app to the background, and the game is
        // expected to get onAppEnterBackground with no arguments.
        controller.pause().stop();
        assertEquals("onAppEnterBackground {}", last(game));
        // Restarting the activity brings the app back to the foreground, which the game sees as
        // onAppEnterForeground.
        controller.restart();
        assertEquals("onAppEnterForeground {}", last(game));
    }

    @Test
    public void sdkBridgeSendsReachTheHost() {
        GameAct game = startGame();
        GameSdkBridge.sendDownloadWithUi(1, "save", "{}");
        // A download result arrives as serverLoginGetDataCallBack, with the code, the key and the
        // value each passed through unchanged.
        assertEquals("serverLoginGetDataCallBack {code=1, key=save, value={}}", last(game));
        GameSdkBridge.sendAccountRemoved();
        assertEquals("serverLoginUserOverCallBack {}", last(game));
        GameSdkBridge.setLocationInEea(true);
        assertEquals("isRequestLocationInEeaOrUnknownCallback {result=true}", last(game));
    }

    @Test
    public void callbackBaseNotifiesSendTheirCodes() {
        GameAct game = startGame();
        GameCallbackBase base = new GameCallbackBase();
        // Records how many callbacks exist before the notifications, so that only the callbacks
        // they produce are compared.
        int from = game.callbacks.size();
        base.notifyLoginCancelled();
        base.notifyLoginSucceeded();
        base.notifyLoginError();
        base.notifyUploadFailed("k");
        base.notifyDownloadSucceeded("k", "v");
        base.notifyLoginFailedWithReason("why");
        base.notifyUserInfoMissing();
        // The three login outcomes (cancelled, succeeded, error) map to type 0, 1 and 2. An upload
        // failure gives state 0, a download success gives state 1, a failure with a reason becomes
        // loginCallback code 0 with the reason as userInfo, and missing user info gives code 3.
        List<String> expected = Arrays.asList("serverLoginResultCallBack {type=0}", "serverLoginResultCallBack {type=1}",
                "serverLoginResultCallBack {type=2}", "serverNoUiUploadCustomServerDataCallBack {key=k, state=0}",
                "serverNoUiGetCustomServerDataCallBack {info=v, key=k, state=1}", "loginCallback {code=0, userInfo=why}",
                "loginAppServerCallback {code=3, userInfo=null}");
        assertEquals(expected, game.callbacks.subList(from, game.callbacks.size()));
    }
}
