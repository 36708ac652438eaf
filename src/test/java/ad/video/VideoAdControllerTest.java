/*
 * Robolectric tests that run VideoAdController against a local stub server serving VAST documents,
 * media files and a statistics endpoint. Listener and callback calls are recorded by name in
 * events, so each test checks their exact order, and waitFor pumps the main looper while
 * background work finishes. setUp starts the server and clears recorded statistics and tracker
 * hits before each test, and tearDown stops the SDK.
 */
package ad.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.adv.ortb.video.VideoAct;
import com.common.common.statistic2.StatisticsUploader;
import com.common.login.ui.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.onlineconfig.SdkRun;
import manager.VideoListenerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StatEndpoints;
import stubserver.StubServer;
import stubserver.VastEndpoints;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
    private Activity activity;
    /**
     * Shared by both anonymous listeners, so load results and ad callbacks land in one ordered
     * list.
     */
    private final List<String> events = new ArrayList<>();
    private final VideoAdLoadListener loadListener = new VideoAdLoadListener() {
        @Override public void onAdLoad() { events.add("load"); }
        @Override public void onAdFail() { events.add("fail"); }
    };
    private final VideoAdCallback callback = new VideoAdCallback() {
        @Override public void onDisplay() { events.add("display"); }
        @Override public void onShowError() { events.add("showError"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onReward() { events.add("reward"); }
    };

    @Before
    public void setUp() {
        StubServer.start();
        StatEndpoints.reset();
        VastEndpoints.HITS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    private static String vast(String path) {
        return StubServer.baseUrl() + "/vast/" + path;
    }

    private File video() {
        // Where the controller is expected to store the downloaded video; tests read it and check
        // that it is deleted.
        return new File(activity.getFilesDir(), "3video.mp4");
    }

    private VideoAdController load(String vastUrl) {
        VideoAdController ad = new VideoAdController(activity, vastUrl, 4, 3);
        ad.load(loadListener);
        // Returns as soon as the first load or fail call is recorded.
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    private static void waitFor(BooleanSupplier done) {
        // Each pass runs queued main-thread tasks before checking, so results posted from
        // background threads reach the listeners; it gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out");
    }

    /** Uploads the stored statistics and waits for the ortb_video_data labels that carry text. */
    private static void assertVideoEvent(String... texts) {
        StatisticsUploader.getInstance().onAppBackground();
        waitFor(() -> {
            String all = StatEndpoints.accepted.toString();
            // Texts are matched against the whole accepted log as one string, so they may come
            // from different records.
            for (String t : texts) if (!all.contains(t)) return false;
            return all.contains("ortb_video_data");
        });
    }

    @Test
    public void loadParsesVastAndDownloadsVideo() throws Exception {
        VideoAdController ad = load(vast("ad.xml"));
        assertEquals(Arrays.asList("load"), events);
        assertTrue(ad.isReady());
        // Comparing the file with the served body shows the whole file was written.
        assertEquals("small video body", new String(java.nio.file.Files.readAllBytes(video().toPath())));
        assertVideoEvent("VAST_PARSER", "VIDEO_DOWNLOAD");
    }

    @Test
    public void showPlaysAndReportsTrackersAndCallbacks() {
        VideoAdController ad = load(vast("ad.xml"));
        ad.setListener(callback);
        ad.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(video().getAbsolutePath(), intent.getStringExtra("videoPath"));
        assertEquals(4, intent.getIntExtra("videoDuration", 0));
        assertEquals(2, intent.getStringArrayListExtra("startTrackingUrls").size());
        assertTrue(intent.getStringArrayListExtra("completeTrackingUrls").get(0).endsWith("event=endImage"));
        assertTrue(intent.getStringArrayListExtra("midTrackingUrls").get(0).endsWith("event=midpoint"));

        ActivityController<VideoAct> act = Robolectric.buildActivity(VideoAct.class, intent).setup();
        VideoView view = act.get().findViewById(R.id.vast_video_view);
        ShadowVideoView player = shadowOf(view);
        assertEquals(video().getAbsolutePath(), player.getVideoPath());
        // Durations are in milliseconds: 3100 of 4000 is past the 1000, 2000 and 3000 quartile
        // marks, matching the three quartile hits expected below.
        player.setDuration(4000);
        player.getOnPreparedListener().onPrepared(null);
        view.seekTo(3100);
        // Advances the main looper clock 300 ms so delayed tasks posted by the activity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.performClick();
        player.getOnCompletionListener().onCompletion(null);
        act.get().findViewById(R.id.vast_close).performClick();
        assertTrue(act.get().isFinishing());
        act.destroy();

        assertEquals(Arrays.asList("load", "display", "click", "complete", "reward", "close"), events);
        List<String> hits = Arrays.asList("impression", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "click", "endImage", "complete");
        // Tracker requests arrive asynchronously, so the count is awaited before the exact order
        // is compared.
        waitFor(() -> VastEndpoints.HITS.size() >= hits.size());
        assertEquals(hits, VastEndpoints.HITS);
        assertNull(VideoListenerManager.getInstance().getLast());
    }

    @Test
    public void badVastFailsWithItsErrorType() {
        // A document the parser rejects gives one fail and a VAST_PARSER_ERROR statistic.
        load(vast("bad.xml"));
        assertEquals(Arrays.asList("fail"), events);
        assertVideoEvent("VAST_PARSER_ERROR");
    }

    @Test
    public void missingVideoFailsAndLeavesNoFile() {
        VideoAdController ad = load(vast("ad.xml?media=gone.mp4"));
        assertEquals(Arrays.asList("fail"), events);
        assertFalse(ad.isReady());
        // A failed download must not leave a partial or empty file at the video path.
        assertFalse(video().exists());
        assertVideoEvent("VIDEO_DOWNLOAD_ERROR", "media/gone.mp4");
    }

    @Test
    public void cancelDeletesFileDropsListenerAndTimesOutRunningDownload() throws Exception {
        VideoAdController shown = load(vast("ad.xml"));
        shown.setListener(callback);
        shown.show();
        assertTrue(video().exists());
        shown.cancel();
        assertFalse(video().exists());
        assertNull(VideoListenerManager.getInstance().getLast());
        // After cancel the controller also refuses a retry.
        assertFalse(shown.canRetry());

        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        // The handler blocks until release opens, keeping the download in progress; started shows
        // the request reached the server.
        StubServer.start().route("/vast/media/slow.mp4", req -> {
            started.countDown();
            release.await();
            return new byte[1];
        });
        // Drops the load from the first half so the final isEmpty check covers only the cancelled
        // controller.
        events.clear();
        VideoAdController slow = new VideoAdController(activity, vast("ad.xml?media=slow.mp4"), 4, 3);
        slow.load(loadListener);
        waitFor(() -> started.getCount() == 0);
        slow.cancel();
        // Releasing after cancel lets the blocked download end; the statistic
        // VIDEO_DOWNLOAD_TIMEOUT must be recorded while no listener call arrives.
        release.countDown();
        assertVideoEvent("VIDEO_DOWNLOAD_TIMEOUT");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void canRetryOnceAfterFirstLoad() {
        VideoAdController ad = load(vast("bad.xml"));
        // One retry is allowed after the first load, and the second load uses it up.
        assertTrue(ad.canRetry());
        ad.load(loadListener);
        assertFalse(ad.canRetry());
    }
}
