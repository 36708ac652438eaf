/*
 * Checks the login calls a game makes and what it is told back, against a stub login server. Game
 * is both the host page and the callback sink, recording each named callback as name plus payload
 * text in told, and await pumps the main looper until the n-th callback of a name appears. setUp
 * resets the stub server, the picked sign-in account and cached services, then restart drops the
 * login singletons so they rebuild from stored preferences, which lets a test imitate a process
 * restart. Tests check login state, the stored token, user info and fields of the last request the
 * server saw.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import app.callback.LoginResultCallback;
import app.login2.GuestAccountManager;
import app.service.locator.ServiceLocator;
import app.ui.callback.PageHost;
import com.common.account.bean.LoginResultBean;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.utils.PreferenceStore;
import com.common.game.GameCommonCallback;

import app.onlineconfig.SdkRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import router.AppInitializer;
import services.ModuleService;
import signin.SignInClient;
import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** The game's login API (LoginManager2) against the login server stand-in, with no login UI. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    /** What the game was told: callback name and payload, in order. */
    private final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Replaced by restart, so it always refers to the newest LoginManager2.
     */
    private LoginManager2 api;
    private Activity activity;

    /**
     * getAct gives the test activity; map payloads print as {key=value, ...} so await can match
     * the name followed by a brace, while list payloads print with a leading bracket and are never
     * matched by await.
     */
    private class Game implements PageHost, GameCommonCallback {
        final Activity activity;

        Game(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getAct() {
            return activity;
        }

        /**
         * Left empty: the test host has nothing to close.
         */
        @Override
        public void finishAct() {
        }

        @Override
        public void commonCallbackByList(String name, List<Map<String, String>> list) {
            told.add(name + list);
        }

        @Override
        public void commonCallbackByMap(String name, HashMap<String, Object> map) {
            told.add(name + map);
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        LoginEndpoints.reset();
        // The sign-in client answers with account "player"; the loop in
        // thirdPartyLoginBindAndUnbind expects openIds built from it, such as 5-player.
        SignInClient.pickAccount("player");
        // Registers null for ModuleService, and the reflection below clears ServiceLocator's
        // cached service so a lookup from an earlier test is not reused.
        AppInitializer.getInstance().register(ModuleService.class, null);
        Field cached = ServiceLocator.class.getDeclaredField("cachedService");
        cached.setAccessible(true);
        cached.set(null, null);
        restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserAppHelper.getInstance().attachContext(activity);
        // This host receives the callbacks that await reads.
        ActivityTemplateManager.getInstance().setHost(new Game(activity));
    }

    /** The SDK's process ends with the test, so its singletons and threads don't reach other classes. */
    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    /** A new process: the login objects start again from what is stored. */
    private void restart() throws Exception {
        // Stored preferences are left alone, so a saved token or user survives, which the
        // auto-login tests rely on.
        for (Class<?> type : new Class<?>[]{LoginManager.class, LoginManager2.class, GuestAccountManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        api = LoginManager2.getInstance();
    }

    /** Waits for the n-th (from 1) callback of that name and returns it. */
    private String await(String name, int n) throws InterruptedException {
        // Polls every 10 ms for up to 20 seconds, running main-looper tasks on each pass so
        // callbacks posted to the main thread are delivered.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (String call : told) {
                // The brace keeps a callback whose name only begins with the same text from
                // counting.
                if (call.startsWith(name + "{") && ++seen == n) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + name + " #" + n + " in " + told);
    }

    private String userId() {
        return LoginManager.getInstance().getUserId();
    }

    private String lastRequest(String field) {
        // The field of the last request the stub received, read from its JSON as a string; with no
        // request recorded the list lookup throws.
        return LoginEndpoints.requests.get(LoginEndpoints.requests.size() - 1).get(field).getAsString();
    }

    @Test
    public void guestLoginWithoutUi() throws Exception {
        // State 0 before any login, 1 after a confirmed one.
        assertEquals(0, api.getLoginState());
        api.loginByOtherType(0);
        assertTrue(await("serverNoUiLoginCallBack", 1).contains("state=1"));
        assertEquals(1, api.getLoginState());
        // A successful login leaves a non-empty token under dbt_login_token.
        assertFalse(PreferenceStore.getInstance().getString("dbt_login_token", "").isEmpty());
        assertTrue(api.getUserInfoJson().contains("\"userId\":\"" + userId() + "\""));
        assertTrue(api.getUserInfo().isVisitorFlag());
    }

    @Test
    public void autoLoginWithSavedTokenThenExpiredToken() throws Exception {
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        String user = userId();
        restart();
        // A restart with a stored login reads as state 2 before any login call.
        assertEquals(2, api.getLoginState());
        api.doLogin();
        assertTrue(await("serverNoUiLoginCallBack", 2).contains("state=1"));
        // Auto-login from the saved token sends request type -1 and keeps the same user.
        assertEquals("-1", lastRequest("type"));
        assertEquals(user, userId());

        // A token the server rejects: login reports it invalid, clears it and drops to state 0.
        PreferenceStore.getInstance().putString("dbt_login_token", "token-of-an-old-session");
        restart();
        api.doLogin();
        await("serverNoUiLoginTokenInvalidCallBack", 1);
        assertEquals("", PreferenceStore.getInstance().getString("dbt_login_token", ""));
        assertEquals(0, api.getLoginState());
    }

    @Test
    public void autoLoginKeepsTheAccountsLoginType() throws Exception {
        api.loginWithThirdParty("7", "g-400", "access", "Ann");
        await("serverNoUiLoginCallBack", 1);
        restart();
        api.doLogin();
        await("serverNoUiLoginCallBack", 2);
        assertEquals("-1", lastRequest("type"));
        // The account keeps its own type 7 after auto-login, though the request type was -1.
        assertEquals("7", api.getUserInfo().getLoginType());
    }

    @Test
    public void thirdPartyLoginBindAndUnbind() throws Exception {
        api.loginWithThirdParty("7", "g-100", "access", "Gina");
        assertTrue(await("serverNoUiLoginCallBack", 1).contains("state=1"));
        assertEquals("Gina", api.getUserInfo().getNickName());
        String user = userId();

        api.bindThirdParty("5", "fb-100", "access", "Gina F");
        assertTrue(await("serverNoUiLoginBindCallBack", 1).contains("state=1"));
        // Binding type 5 gives the user two accounts, and unbinding it takes that one off again.
        assertEquals(2, LoginManager.getInstance().getAccountList().size());
        api.unbindThirdParty("5", "fb-100", "access");
        assertTrue(await("serverNoUiLoginUnBindCallBack", 1).contains("state=1"));
        assertEquals(1, LoginManager.getInstance().getAccountList().size());

        api.loginWithoutUi("5", "fb-100", "access");
        assertTrue(await("serverNoUiLoginCallBack", 2).contains("state=1"));
        // fb-100 was unbound, so logging in with it lands on a user other than Gina's.
        assertNotEquals(user, userId());

        // 107, 108, 111: the sign-in service of Facebook, Google, Google Play Games gives the account.
        String[] types = {"5", "7", "8"};
        int[] codes = {107, 108, 111};
        for (int i = 0; i < 3; i++) {
            api.loginByOtherType(codes[i]);
            // Two login callbacks came before the loop, so code i waits for callback 3 + i; each
            // openId is the type, a dash and the picked account "player".
            assertTrue(await("serverNoUiLoginCallBack", 3 + i).contains("state=1"));
            assertEquals(types[i] + "-player", lastRequest("openId"));
            assertEquals(types[i], api.getUserInfo().getLoginType());
        }
    }

    @Test
    public void switchAccountAndBindVisitor() throws Exception {
        api.loginWithThirdParty("7", "g-200", "access", "Gus");
        await("serverNoUiLoginCallBack", 1);
        String other = userId();
        api.setSwitchAccountMode(true);
        api.switchAccount(); // no page: the first configured type that needs none, the guest
        // Switching away from the Google user reports code 2 and lands on a different, guest user;
        // switching again from that guest reports code 1 and keeps it.
        assertTrue(await("loginAppServerCallback", 1).contains("code=2"));
        String guest = userId();
        assertNotEquals(other, guest);
        // Waits past one second, since a login within a second of the last is dropped, as
        // secondLoginWithinOneSecondDropped shows.
        Thread.sleep(1100);
        api.switchAccount();
        assertTrue(await("loginAppServerCallback", 2).contains("code=1"));
        assertEquals(guest, userId());

        api.setSwitchAccountMode(false);
        SignInClient.pickAccount("visitor-" + guest);
        api.bindVisitorAccount(); // binds the sign-in account of the first type left, Google
        await("serverNoUiLoginCallBack", 2);
        // Binding keeps the guest's userId: the request carries it, and afterwards the user is the
        // same but no longer a visitor.
        assertEquals(guest, lastRequest("userId"));
        assertEquals(guest, userId());
        assertFalse(api.getUserInfo().isVisitorFlag());
        api.bindVisitorAccount(); // no longer a visitor
        // A user who is no longer a visitor gets serverLoginResultCallBack with type 2 instead of
        // another bind.
        assertTrue(await("serverLoginResultCallBack", 1).contains("type=2"));
    }

    @Test
    public void exitLoginAndLogoutAccount() throws Exception {
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        String guest = userId();
        api.exitLogin();
        await("serverNoUiLoginAccountExitCallBack", 1);
        assertEquals(0, api.getLoginState());
        // exitLogin ends the session with a request on a logout path and returns to state 0.
        assertTrue(lastRequest("path").contains("logout"));

        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 2);
        // exitLogin keeps the guest account, so the next guest login returns to it; logoutAccount
        // deletes it, so the following guest login gets a new user.
        assertEquals(guest, userId());
        api.logoutAccount();
        assertTrue(await("serverNoUiLogoutCallBack", 1).contains("state=1"));
        assertEquals(0, api.getLoginState());
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 3);
        assertNotEquals(guest, userId()); // the account was deleted: a new guest
    }

    @Test
    public void logoutAfterTheActivityEndsAndLoginsThatCannotStartLeaveLoginOpen() throws Exception {
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        activity.finish();
        // exitLogin is still answered after the activity has finished.
        api.exitLogin();
        await("serverNoUiLoginAccountExitCallBack", 1);
        api.loginByOtherType(0); // no live activity: nothing starts

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserAppHelper.getInstance().attachContext(activity);
        // Robolectric's package info exposes the manifest meta-data bundle, so LOGIN_TYPES can be
        // changed and restored inside the test.
        Bundle settings = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String types = settings.getString("LOGIN_TYPES");
        settings.putString("LOGIN_TYPES", "1,2"); // each needs its page, and no page can show
        LoginManager.getInstance().login();
        settings.putString("LOGIN_TYPES", types);
        // With the saved types back this login must reach the server, so the attempts that could
        // not start, with no activity and with only page types, left nothing blocking it; its
        // answer is login callback 2.
        LoginManager.getInstance().login();
        await("serverNoUiLoginCallBack", 2);
    }

    @Test
    public void gameDataUploadAndDownload() throws Exception {
        // Before any login both data calls report state 0.
        api.uploadUserData("level", "12");
        assertTrue(await("serverNoUiUploadCustomServerDataCallBack", 1).contains("state=0"));
        api.getGameData("level");
        assertTrue(await("serverNoUiGetCustomServerDataCallBack", 1).contains("state=0"));

        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        api.uploadUserData("level", "12");
        // Once logged in, upload reports state 1 and reading the same key returns info=12.
        assertTrue(await("serverNoUiUploadCustomServerDataCallBack", 2).contains("state=1"));
        api.getGameData("level");
        String got = await("serverNoUiGetCustomServerDataCallBack", 2);
        assertTrue(got, got.contains("state=1") && got.contains("info=12"));
    }

    @Test
    public void supportedTypesUserInfoCacheAndState() throws Exception {
        // Exact JSON of the configured types in order: 0 TU, 1 PHONE, 2 EMAIL and 7 GOOGLE.
        assertEquals("[{\"loginType\":\"0\",\"name\":\"TU\"},{\"loginType\":\"1\",\"name\":\"PHONE\"},"
                + "{\"loginType\":\"2\",\"name\":\"EMAIL\"},{\"loginType\":\"7\",\"name\":\"GOOGLE\"}]", api.getSupportedLoginTypes());
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        assertEquals(userId(), api.getUserInfo().getUserId());
        restart();
        assertEquals(2, api.getLoginState());
        // clearLoginCache drops the stored login: state 0 and an empty user info JSON.
        api.clearLoginCache();
        assertEquals(0, api.getLoginState());
        assertEquals("", api.getUserInfoJson());
    }

    /** The codes a failed request gives: not JSON, empty, the server's own, no answer. */
    @Test
    public void failedRequestsGiveTheirCodes() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<>();
        LoginResultCallback callback = new LoginResultCallback() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                results.add("0");
            }

            @Override
            public void onFail(String msg, String code) {
                results.add(code + " " + msg);
            }

            @Override
            public void offLine() {
                results.add("-99");
            }
        };
        // Faults are queued in order, one used by each of the three requests below, so results 0
        // to 2 line up with garbage, empty and down.
        LoginEndpoints.faults.add("garbage");
        LoginEndpoints.faults.add("empty");
        LoginEndpoints.faults.add("down");
        for (int i = 0; i < 3; i++) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "0");
            GuestAccountManager.getInstance().submitAggreLogin(0, params, callback);
            // Waits up to 20 seconds for this request's result before sending the next, keeping
            // results in request order.
            for (long end = System.currentTimeMillis() + 20000; results.size() <= i && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
        }
        assertEquals("1000 json Exception", results.get(0));
        assertEquals("1001 date null", results.get(1));
        assertEquals("10003 request error", results.get(2));

        api.loginWithThirdParty("7", "g-300", "access", "Al");
        await("serverNoUiLoginCallBack", 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "7");
        params.put("openId", "g-300");
        // The Google openId just used to log in gets the server's own error, 1002.
        GuestAccountManager.getInstance().submitAggreLogin(1, params, callback);
        while (results.size() < 4) {
            Thread.sleep(10);
        }
        assertEquals("1002 account already bound", results.get(3));
    }

    @Test
    public void secondLoginWithinOneSecondDropped() throws Exception {
        api.loginByOtherType(0);
        await("serverNoUiLoginCallBack", 1);
        int logins = 1;
        // Taken just before the login call; the loop ends once a login finishes within 500 ms of
        // it, leaving at least 500 ms of the one-second window. Example: a login answered in 300
        // ms ends the loop, and the next doLogin comes about 300 ms after accepted.
        long accepted;
        do { // a loaded machine may take most of a second to log in: then again, past the window
            Thread.sleep(logins == 1 ? 0 : 1000);
            accepted = System.currentTimeMillis();
            api.doLogin();
            await("serverNoUiLoginCallBack", ++logins);
        } while (System.currentTimeMillis() - accepted > 500);
        int sent = LoginEndpoints.requests.size();
        api.doLogin(); // the one before is done, so only the one-second rule stops this one
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The dropped call sends no request and adds no callback: told holds exactly one entry per
        // accepted login.
        assertEquals(sent, LoginEndpoints.requests.size());
        assertEquals(logins, told.size());
    }
}
