package router;

import android.app.Application;

import app.onlineconfig.RemoteConfig;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;

import com.common.common.UserAppHelper;
import com.common.common.statistic2.StatisticsUploader;
import com.common.common.utils.ActivityStack;
import com.common.common.utils.InstallTimeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Starts the SDK's modules and holds the registry of providers. A provider is the instance
 * registered for its type, else the first implementation that java.util.ServiceLoader finds
 * (META-INF/services/&lt;type&gt;).
 */
public class AppInitializer {

    private static final AppInitializer instance = new AppInitializer();
    /**
     * A null value records that ServiceLoader found nothing, so the lookup is not repeated.
     */
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public static AppInitializer getInstance() {
        return instance;
    }

    /** Starts the modules; UserAppHelper.initialize calls it once the application is set. */
    public static void init() {
        Application app = UserAppHelper.getApplication();
        InstallTimeUtils.getInstance().countLaunch(app);
        ActivityStack.getInstance(app);
        // One shared Volley queue serves both statistics and the online config.
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        // Statistics first: the config sync records its start at once, and an event before this is dropped.
        StatisticsUploader.init(app, queue, UserAppHelper.getThreadPool());
        RemoteConfig.init(app, queue);
    }

    public synchronized <T> T getProvider(Class<T> type) {
        // containsKey rather than get, so a stored null stays null instead of loading again.
        if (!providers.containsKey(type)) {
            T found = null;
            // Only the first implementation found is used, loaded with the type's own class
            // loader.
            Iterator<T> it = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (it.hasNext()) {
                found = it.next();
            }
            providers.put(type, found);
        }
        // cast accepts null, so a type without a provider returns null.
        return type.cast(providers.get(type));
    }

    /** Registers the provider of a type; null registers none. */
    public synchronized <T> void register(Class<T> type, T provider) {
        // A registered provider, null included, replaces any loaded one and stops loading for that
        // type.
        providers.put(type, provider);
    }
}
