/*
 * Tests the points where core pieces join up. TaskChain must run its tasks in order, including
 * tasks added after build, and run them only once. ServiceLocator must resolve sessions through
 * the ModuleService registered in AppInitializer. FiamHelper must forward to the registered FIAM
 * provider and stay silent when none is registered. UserAppEnv must choose between the engine
 * bridge and its own native methods according to the app type. After each test the SDK is stopped
 * and the static state the tests change is put back: the locator's cached service,
 * AppInitializer's provider map and the app type.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.onlineconfig.SdkRun;
import app.service.locator.ServiceLocator;

import com.common.common.AppType;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.AesUtils;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.LoginTypeConverter;
import com.common.route.statistic.firebase.FIAMProvider;

import fiam.FiamHelper;
import fiamstub.FiamProviderStandIn;
import gametask.Task;
import router.AppInitializer;
import services.ModuleService;
import session.ServiceSession;
import task.TaskChain;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreJoinsTest {

    @After
    public void stop() throws Exception {
        SdkRun.stop();
        // Clears the cached service so that the next test's lookup goes to the registry again
        // instead of reusing a service from this one.
        SdkRun.field(ServiceLocator.class, "cachedService").set(null, null);
        // A fresh empty map drops every provider registered here, so later lookups rebuild them.
        SdkRun.field(AppInitializer.class, "providers").set(AppInitializer.getInstance(), new java.util.HashMap<>());
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
    }

    @Test
    public void taskChainRunsTasksInOrderWithAddedOnesAndOnlyOnce() {
        List<String> ran = new ArrayList<>();
        List<Task.TaskCallback> pending = new ArrayList<>();
        TaskChain.TaskChainBuilder builder = new TaskChain.TaskChainBuilder()
                .add(cb -> { ran.add("a"); pending.add(cb); })
                .add(cb -> { ran.add("b"); cb.onTaskFinished(); });
        TaskChain chain = builder.build();
        chain.addTask(cb -> { ran.add("c"); cb.onTaskFinished(); });
        // Starting the chain runs "a", which keeps its callback instead of finishing, so "b" must
        // not run yet.
        chain.onTaskFinished();
        assertEquals(List.of("a"), ran);
        // Finishing "a" runs "b", which finishes at once, and then "c", which was added after
        // build but still runs in order.
        pending.get(0).onTaskFinished();
        assertEquals(List.of("a", "b", "c"), ran);
        chain.addTask(cb -> ran.add("late"));
        // After every task has finished, a late task and another onTaskFinished run nothing,
        // because a chain does not run a second time.
        chain.onTaskFinished();
        assertEquals(List.of("a", "b", "c"), ran);
    }

    @Test
    public void serviceLocatorUsesTheRegisteredModuleService() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registering null leaves no module service, so the locator reports that none is available
        // and returns no session.
        AppInitializer.getInstance().register(ModuleService.class, null);
        assertFalse(ServiceLocator.isServiceAvailable());
        assertNull(ServiceLocator.getSession(ctx, "loading_main_tag"));

        List<String> names = new ArrayList<>();
        ServiceSession page = new ServiceSession() {
            public boolean canHandle() { return true; }
            public void open(String msg) { }
            public void finish() { }
        };
        // The lambda acts as the module service: it records the session name it was asked for and
        // returns the page.
        AppInitializer.getInstance().register(ModuleService.class, (c, name) -> { names.add(name); return page; });
        assertTrue(ServiceLocator.isServiceAvailable());
        assertSame(page, ServiceLocator.getSession(ctx, "loading_main_tag"));
        assertEquals(List.of("loading_main_tag"), names);
    }

    @Test
    public void fiamHelperReachesTheRegisteredProviderAndIsSilentWithout() {
        FiamProviderStandIn fiam = (FiamProviderStandIn) AppInitializer.getInstance().getProvider(FIAMProvider.class);
        FiamHelper.registerFiamListener();
        FiamHelper.triggerEvent("level_up");
        // Once the in-app message is set to not open, triggered events are dropped, so only
        // "level_up" is recorded.
        FiamHelper.setInAppMessageOpen(false);
        FiamHelper.triggerEvent("ignored");
        assertTrue(fiam.listenerRegistered);
        assertEquals(List.of("level_up"), fiam.triggered);

        // With the provider registered as null, these calls must return without throwing, and the
        // test passes only if they do.
        AppInitializer.getInstance().register(FIAMProvider.class, null);
        FiamHelper.registerFiamListener();
        FiamHelper.setInAppMessageOpen(true);
        FiamHelper.triggerEvent("x");
    }

    @Test
    public void userAppEnvGoesToTheEngineBridgeOrToItsOwnNativeMethodsForSdk() {
        UserAppEnv env = new UserAppEnv();
        // In the default app type the result comes back sealed: encoding it and decrypting it with
        // the CryptoUtils key and IV must give back the original JSON.
        Object sealed = env.jniCallHelper("3", "{\"a\":1}");
        assertEquals("{\"a\":1}", AesUtils.decrypt(LoginTypeConverter.encode(sealed), CryptoUtils.KEY, CryptoUtils.IV));
        // Port 1 on localhost gets no answer, so the send returns false instead of throwing.
        assertEquals(false, env.sendDataByClientHelper("x", "127.0.0.1:1", "", 8));

        // With the SDK app type each call goes to a native method, and with no native library
        // loaded in the test JVM each one throws UnsatisfiedLinkError.
        UserAppHelper.setAppType(AppType.SDK);
        assertThrows(UnsatisfiedLinkError.class, () -> env.jniCallHelper("3", "{}"));
        assertThrows(UnsatisfiedLinkError.class, () -> env.sendDataByClientHelper("x", "127.0.0.1:1", "", 8));
        assertThrows(UnsatisfiedLinkError.class, () -> env.sendAndRecvByClientHelper("x", "127.0.0.1:1", "", 8));
    }
}
