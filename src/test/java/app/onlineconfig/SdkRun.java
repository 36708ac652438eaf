/*
 * Controls the SDK's lifecycle for tests. start initialises UserAppHelper with the Robolectric
 * application. stop uses reflection to shut down the OnlineConfigManager and StatisticsUploader
 * schedulers, close the statistics database and null their static singletons, so the next start
 * builds new ones. await polls a condition between main looper runs, with a wall-clock limit.
 */
package app.onlineconfig;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.common.common.UserAppHelper;
import com.common.common.statistic2.StatisticsDbHelper;
import com.common.common.statistic2.StatisticsUploader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the SDK as the application does, and ends its "process" (singletons and their threads). */
public class SdkRun {

    public static void start() {
        UserAppHelper.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    public static void restart() throws Exception {
        stop();
        start();
    }

    public static void stop() throws Exception {
        OnlineConfigManager m = (OnlineConfigManager) field(OnlineConfigManager.class, "instance").get(null);
        // The scheduler is shut down before the field is cleared; once the reference is gone its
        // threads could no longer be stopped.
        if (m != null && m.scheduler != null) m.scheduler.shutdownNow();
        field(OnlineConfigManager.class, "instance").set(null, null);
        Object u = field(StatisticsUploader.class, "instance").get(null);
        // The uploader may never have been created, so each of its parts is read only when the
        // instance exists.
        Object s = u == null ? null : field(StatisticsUploader.class, "scheduler").get(u);
        if (s != null) ((ExecutorService) s).shutdownNow();
        Object db = u == null ? null : field(StatisticsUploader.class, "dbHelper").get(u);
        if (db != null) ((StatisticsDbHelper) db).close();
        field(StatisticsUploader.class, "instance").set(null, null);
        // The static initialized flag goes back to false along with the instance.
        field(StatisticsUploader.class, "initialized").set(null, false);
    }

    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        // setAccessible lets the reads and writes below reach fields that are not public.
        f.setAccessible(true);
        return f;
    }

    /** Waits (up to 20 s) for the condition, running the main looper; fakeMsPerStep moves its clock. */
    public static void await(BooleanSupplier condition, long fakeMsPerStep) throws InterruptedException {
        // The deadline uses real time, so a condition that never holds fails after 20 s, however
        // far the fake clock moves.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // With 0 ms, idleFor runs only what is already due. With 1000 ms, each 20 ms of real
            // sleep moves the main looper clock a full second, so delayed retries come due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(fakeMsPerStep));
            Thread.sleep(20);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Moves no fake time: only messages already due on the main looper run.
        await(condition, 0);
    }
}
