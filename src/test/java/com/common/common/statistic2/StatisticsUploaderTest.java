/*
 * Robolectric tests that drive the statistics upload path from recording an event to the stub
 * statistics server. Events recorded through StatisticManager and EventTracker are stored locally
 * and read back through StatisticsDbHelper. Sending the app to the background starts an upload,
 * and the tests use SdkRun.await to wait for the batches the stub endpoints received or accepted.
 * Before each test the stub server is started and its endpoint state is reset, and after each test
 * the SDK is stopped, so no batches or flags carry over between tests. The uploader's next
 * scheduled run is read by reflection to check the delay taken from the eventfreq_s config.
 */
package com.common.common.statistic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.onlineconfig.RemoteConfig;
import app.onlineconfig.SdkRun;

import com.common.common.EventTracker;
import com.common.common.statistic.StatisticManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ConfigEndpoints;
import stubserver.StatEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsUploaderTest {
    /**
     * Opened on the test application to inspect the rows the uploader leaves behind, and closed in
     * tearDown so each test opens its own helper.
     */
    private StatisticsDbHelper db;

    @Before
    public void setUp() {
        StubServer.start();
        // Both endpoint classes hold static lists and flags, so they are reset here to make every
        // test start with empty accepted and received lists and refusal turned off.
        ConfigEndpoints.reset();
        StatEndpoints.reset();
        db = new StatisticsDbHelper(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        SdkRun.stop();
    }

    /** The last activity stops: the app goes to the background. */
    private static void background() {
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
    }

    /**
     * Collects the "event" name of each entry in the batch's "data" array, keeping their order and
     * any duplicates, so callers can count or locate events.
     */
    private static List<String> events(JsonObject batch) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : batch.getAsJsonArray("data")) {
            names.add(e.getAsJsonObject().get("event").getAsString());
        }
        return names;
    }

    @Test
    public void eventsGoUpInOneBatchOnBackgroundAndAreDeleted() throws Exception {
        SdkRun.start();
        HashMap<String, Object> props = new HashMap<>();
        props.put("level", 3);
        // Five identical events with the same properties let the test check that all of them
        // arrive in one batch, counted by frequency.
        for (int i = 0; i < 5; i++) StatisticManager.onEvent("ev_a", props, 1);
        EventTracker.onNewEvent("ev_b", new int[]{1, 4});
        background();
        SdkRun.await(() -> StatEndpoints.accepted.size() == 1);
        JsonObject batch = StatEndpoints.accepted.get(0);
        assertEquals(5, Collections.frequency(events(batch), "ev_a"));
        assertTrue(events(batch).contains("ev_b"));
        // The properties map arrives as the event's label, serialised as a JSON string, so the map
        // {level=3} becomes {"level":3}.
        assertEquals("{\"level\":3}", batch.getAsJsonArray("data").get(events(batch).indexOf("ev_a"))
                .getAsJsonObject().get("label").getAsString());
        // After a successful upload the rows are deleted, so the test waits until neither query on
        // the helper returns anything.
        SdkRun.await(() -> db.queryPending(1, 100).isEmpty() && db.queryUploadFailed(1).isEmpty());
    }

    @Test
    public void refusedBatchStaysWithItsUpidAndIsSentAgain() throws Exception {
        // With refusal on, the stat endpoint records what it received but does not accept it, so
        // the rows stay in the database marked as failed.
        StatEndpoints.refuse = true;
        SdkRun.start();
        StatisticManager.onEvent("ev_keep", null, 1);
        background();
        SdkRun.await(() -> StatEndpoints.received.size() >= 1);
        // The batch's "uuid" is the upid under which its rows are stored.
        String upid = StatEndpoints.received.get(0).get("uuid").getAsString();
        List<StatisticsBean2> rows = db.queryUploadFailed(1);
        assertTrue(rows.size() > 0);
        // Every failed row must carry the upid of the batch it was sent in, so that a retry can
        // resend exactly that batch.
        for (StatisticsBean2 row : rows) assertEquals(upid, row.getUpid());
        StatEndpoints.refuse = false;
        // Once refusal is cleared, the retry must reuse the same upid, so the accepted batch has
        // the uuid first seen while refusal was on.
        SdkRun.await(() -> StatEndpoints.accepted.size() == 1);
        assertEquals(upid, StatEndpoints.accepted.get(0).get("uuid").getAsString());
        assertTrue(events(StatEndpoints.accepted.get(0)).contains("ev_keep"));
    }

    @Test
    public void olderVersionRowsGoFirstAlone() throws Exception {
        // Setting eventfreq_s to 1 lets the second upload follow the first within about a second,
        // so both batches arrive before the await gives up.
        ConfigEndpoints.params.put("eventfreq_s", "1");
        SdkRun.start();
        // The old row is inserted only after the config has synced, so the faster upload interval
        // is already in force.
        SdkRun.await(() -> "1".equals(RemoteConfig.getConfig("eventfreq_s")));
        StatisticsBean2 old = new StatisticsBean2();
        old.setUuid("old-1");
        old.setEvent("ev_old");
        old.setStatus(1);
        // A version unlike the app's own puts this row in a separate group, and the test expects
        // that group to be uploaded first, as a batch that holds only this row.
        old.setVer("0.9-old");
        db.saveAll(Collections.singletonList(old));
        StatisticManager.onEvent("ev_new", null, 1);
        background();
        SdkRun.await(() -> StatEndpoints.accepted.size() == 2);
        // The batch is labelled with its rows' version in "appVer", so the first batch carries the
        // old row's version rather than the app's.
        assertEquals("0.9-old", StatEndpoints.accepted.get(0).get("appVer").getAsString());
        assertEquals(List.of("ev_old"), events(StatEndpoints.accepted.get(0)));
        assertTrue(events(StatEndpoints.accepted.get(1)).contains("ev_new"));
        assertTrue(!events(StatEndpoints.accepted.get(1)).contains("ev_old"));
    }

    @Test
    public void badEventfreqFallsBackToSixtySecondDelay() throws Exception {
        // The value "soon" is not a number, so the uploader must use its default delay of sixty
        // seconds instead.
        ConfigEndpoints.params.put("eventfreq_s", "soon");
        SdkRun.start();
        SdkRun.await(() -> "soon".equals(RemoteConfig.getConfig("eventfreq_s")));
        StatisticManager.onEvent("ev_x", null, 1);
        background();
        // The await waits only until a timer longer than 30 seconds has been scheduled. The
        // assertion then requires more than 55, which leaves a margin for the seconds that have
        // passed since the sixty-second timer was set.
        SdkRun.await(() -> nextPollDelaySeconds() > 30);
        assertTrue(nextPollDelaySeconds() > 55);
    }

    private static long nextPollDelaySeconds() {
        try {
            // Reads the uploader's private scheduledTask by reflection. A null task counts as a
            // delay of 0, so the await keeps waiting until a timer has been scheduled.
            Object task = SdkRun.field(StatisticsUploader.class, "scheduledTask").get(StatisticsUploader.getInstance());
            return task == null ? 0 : ((ScheduledFuture<?>) task).getDelay(TimeUnit.SECONDS);
        } catch (Exception e) {
            // A reflection failure is turned into an AssertionError so that the test fails at this
            // point rather than waiting on a value it cannot read.
            throw new AssertionError(e);
        }
    }
}
