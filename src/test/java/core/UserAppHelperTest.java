/*
 * Tests UserAppHelper in two areas. Launch tasks are registered with a flag: a task registered
 * with false, once done, counts as done for a new helper, while a task registered with true must
 * be done again. The static facade is also checked for preferences, certification status, debug
 * levels, the app type and the deprecated forwarders. After each test the SDK is stopped and the
 * app type is reset to COCOS_GAME_APP, because setAppType changes static state.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import app.onlineconfig.SdkRun;

import com.common.common.AppType;
import com.common.common.UserAppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAppHelperTest {

    @After
    public void stop() throws Exception {
        SdkRun.stop();
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
    }

    @Test
    public void oneTimeLaunchTaskIsRememberedByANewHelperRepeatTaskIsNot() {
        UserAppHelper helper = new UserAppHelper();
        helper.registerLaunchTask("privacy", false);
        helper.registerLaunchTask("splash", true);
        // Neither registered task is done yet, so the launch is not complete.
        assertFalse(helper.isAllTasksCompleted());
        helper.onLaunchTaskDone("privacy", false);
        assertFalse(helper.isAllTasksCompleted());
        helper.onLaunchTaskDone("splash", true);
        assertTrue(helper.isAllTasksCompleted());

        UserAppHelper next = new UserAppHelper();
        next.registerLaunchTask("privacy", false);
        // "privacy" was completed by the earlier helper and, being registered with false, is
        // remembered, so the new helper already counts it as done.
        assertTrue(next.isAllTasksCompleted());
        next.registerLaunchTask("splash", true);
        // "splash" is registered with true, so it starts out not done even though the earlier
        // helper finished it.
        assertFalse(next.isAllTasksCompleted());
    }

    @Test
    public void facadeReadsPreferencesDebugLevelsCertificationAndAppType() {
        UserAppHelper.setStringPref("k", "v");
        assertEquals("v", UserAppHelper.getStringPref("k", ""));
        UserAppHelper.setBooleanPref("b", true);
        assertTrue(UserAppHelper.getBooleanPref("b", false));

        // -2 is the status read before any status has been set.
        assertEquals(-2, UserAppHelper.getCertificationStatus());
        UserAppHelper.setCertificationStatus(1);
        assertEquals(1, UserAppHelper.getCertificationStatus());

        UserAppHelper.setDebugLevel(1);
        // With debug level 1 and an app that is not debuggable, check 1 passes while checks 2 and
        // 3 return 0.
        assertEquals(1, UserAppHelper.checkDebugLevel(1));
        assertEquals(0, UserAppHelper.checkDebugLevel(2));
        assertEquals(0, UserAppHelper.checkDebugLevel(3));
        // Marking the app debuggable lets checks 2 and 3 pass at level 1. Setting the level to 0
        // then fails them again.
        UserAppHelper.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(1, UserAppHelper.checkDebugLevel(2));
        assertEquals(1, UserAppHelper.checkDebugLevel(3));
        UserAppHelper.setDebugLevel(0);
        assertEquals(0, UserAppHelper.checkDebugLevel(3));
        // The flag is cleared so that later checks see an app that is not debuggable again.
        UserAppHelper.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;

        assertEquals(AppType.COCOS_GAME_APP.name, UserAppHelper.getAppTypeName());
        UserAppHelper.setAppType(AppType.SDK);
        assertEquals(AppType.SDK.name, UserAppHelper.getAppTypeName());

        // deprecated forwarders reach the helpers: the app's own package and settings
        assertEquals("com.common.demo", UserAppHelper.getAppPackageName());
        // Two calls must give the same device id.
        assertEquals(UserAppHelper.getDeviceUuid(), UserAppHelper.getDeviceUuid());
        assertTrue(UserAppHelper.getFreeSpace() > 0);
    }
}
