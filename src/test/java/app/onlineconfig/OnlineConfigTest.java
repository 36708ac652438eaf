/*
 * Tests the online config sync against a stub server under Robolectric. Each test starts the SDK
 * through SdkRun and waits on a condition while the main looper runs. It then checks values read
 * through RemoteConfig and what the stub endpoints recorded. ConfigEndpoints holds the server's
 * params, a queue of faults and the list of answers it gave, so a test scripts the server before a
 * start and inspects it afterwards. SdkRun.restart clears the manager singletons and starts again
 * in the same JVM, which acts as a new process for the SDK.
 */
package app.onlineconfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.common.common.UserAppHelper;
import com.common.common.statistic.StatisticManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.ConfigEndpoints;
import stubserver.StatEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineConfigTest {

    @Before
    public void setUp() {
        // Every test relies on the default param greeting=hello set after the endpoints are reset.
        StubServer.start();
        ConfigEndpoints.reset();
        ConfigEndpoints.params.put("greeting", "hello");
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down the SDK's schedulers and clears its singletons, so no sync thread runs into
        // the next test.
        SdkRun.stop();
    }

    private static OnlineConfigManager m() {
        return OnlineConfigManager.getInstance();
    }

    @Test
    public void syncGivesValuesThatSurviveRestartAndFinishesLaunchTask() throws Exception {
        ConfigEndpoints.params.put("feature_on", "true");
        SdkRun.start();
        // The launch tasks only count as completed once the first sync has finished.
        SdkRun.await(() -> UserAppHelper.getInstance().isAllTasksCompleted());
        assertEquals("hello", RemoteConfig.getString("greeting", "none"));
        assertTrue(RemoteConfig.getBoolean("feature_on", false));

        // The next sync meets the "down" fault. After the restart, the wait ends once the stub has
        // answered with it, and greeting must still read "hello" from what the first start saved.
        ConfigEndpoints.faults.add("down");
        SdkRun.restart();
        SdkRun.await(() -> ConfigEndpoints.answers.contains("down"));
        assertEquals("hello", RemoteConfig.getString("greeting", "none"));
    }

    @Test
    public void secondSyncWithSavedHashKeepsCachedValues() throws Exception {
        SdkRun.start();
        SdkRun.await(() -> m().isParamsReady());
        SdkRun.restart();
        SdkRun.await(() -> m().isParamsReady());
        // The stub records one answer per sync: "full" on the first start, then "same" when the
        // restart's sync comes with the hash saved before.
        assertEquals(Arrays.asList("full", "same"), ConfigEndpoints.answers);
        assertEquals("hello", RemoteConfig.getConfig("greeting"));

        // Keeps the scheduler that is running now, because refresh puts a new one in the field.
        ScheduledExecutorService running = m().scheduler;
        m().refresh(); // a second refresh: one sync schedule runs, not two
        // Refresh shut the old scheduler down, so only the new schedule's sync reaches the stub.
        // The wait below sees its third answer and the end of the sync.
        assertTrue(running.isShutdown());
        SdkRun.await(() -> ConfigEndpoints.answers.size() == 3 && !m().syncRunning); // ends before the test
    }

    @Test
    public void serverTimeAdvancesFromServerStampAndZoneIsKept() throws Exception {
        ConfigEndpoints.serverTime = 1_700_000_000_000L;
        ConfigEndpoints.zone = "Europe/Berlin";
        SdkRun.start();
        SdkRun.await(() -> m().isParamsReady());
        // The clock starts at the server stamp. Idling the main looper for 5 s moves the fake
        // clock by 5000 ms, so 1_700_000_000_000 becomes 1_700_000_005_000.
        assertEquals(1_700_000_000_000L, RemoteConfig.getServerTimeNow());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1_700_000_005_000L, RemoteConfig.getServerTimeNow());
        assertEquals("Europe/Berlin", RemoteConfig.getTimeZone());
    }

    /** Statistics start before the sync, which records its start count at once: the count is not dropped. */
    @Test
    public void syncStartCountReachesStatisticsAtStart() throws Exception {
        // Turns on the param under which sync results are reported to statistics.
        ConfigEndpoints.params.put("isReportDBTOnlineConfigSyncResult", "true");
        SdkRun.start();
        SdkRun.await(() -> m().isParamsReady());
        SdkRun.restart();
        SdkRun.await(() -> m().isParamsReady());
        // Taking an activity through pause and stop moves the app through a background step. The
        // wait then looks for the start event name among the payloads the stat endpoint accepted.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        SdkRun.await(() -> StatEndpoints.accepted.toString().contains("DBTOnlineConfigStart2"));
    }

    @Test
    public void abCallbackSentOnceOnSuccessAndRetriedThreeTimesOnFailure() throws Exception {
        ConfigEndpoints.abValues.put("ev_ok", "{\"ab\":\"ok\"}");
        ConfigEndpoints.abValues.put("ev_bad", "{\"ab\":\"bad\"}");
        SdkRun.start();
        SdkRun.await(() -> m().isParamsReady());
        // Two ev_ok events still give one callback to the stub, because a callback that succeeded
        // is sent once.
        StatisticManager.onEvent("ev_ok", null, 1);
        StatisticManager.onEvent("ev_ok", null, 1);
        SdkRun.await(() -> ConfigEndpoints.callbacks.size() == 1);
        // From here on the stub rejects callbacks, so the ev_bad callback fails.
        ConfigEndpoints.refuseCallbacks = true;
        StatisticManager.onEvent("ev_bad", null, 1);
        // Each step moves the fake clock 1000 ms so retry delays pass. The count of 4 is one send
        // plus three retries.
        SdkRun.await(() -> count("{\"ab\":\"bad\"}") == 4, 1000);
        // A further 40 fake seconds must bring no fifth attempt.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(4, count("{\"ab\":\"bad\"}"));
        assertEquals(1, count("{\"ab\":\"ok\"}"));
    }

    @Test
    public void failedCodeOrGarbageKeepsOldValuesAndRetries() throws Exception {
        SdkRun.start();
        SdkRun.await(() -> m().isParamsReady());
        ConfigEndpoints.params.put("greeting", "bye");
        // The restart's sync meets a bad code, then a garbage body. With the first start's "full"
        // that makes three answers, and "hello" must survive both failures. A later retry then
        // brings "bye".
        ConfigEndpoints.faults.addAll(Arrays.asList("code", "garbage"));
        SdkRun.restart();
        SdkRun.await(() -> ConfigEndpoints.answers.size() == 3);
        assertEquals("hello", RemoteConfig.getConfig("greeting"));
        SdkRun.await(() -> m().isParamsReady());
        assertEquals("bye", RemoteConfig.getConfig("greeting"));
    }

    private static int count(String payload) {
        // Counts the callbacks whose body equals the payload exactly.
        return Collections.frequency(ConfigEndpoints.callbacks, payload);
    }
}
