/*
 * Finds ModuleService through AppInitializer, wraps it with ServiceInjector.inject and caches the
 * result in a static field shared by both methods. A failed lookup leaves the cache null, so each
 * later call tries again.
 */
package app.service.locator;

import services.ModuleService;
import session.ServiceSession;

import android.content.Context;

import router.AppInitializer;
import app.inject.ServiceInjector;

/**
 * 服务定位器，从服务注册表中查找并缓存 ModuleService
 */
public class ServiceLocator {

    private static ModuleService cachedService;

    /** 检查服务是否可用 */
    public static boolean isServiceAvailable() {
        if (cachedService == null) {
            cachedService = AppInitializer.getInstance()
                    .getProvider(ModuleService.class);
            if (cachedService != null) {
                // The injected object replaces the raw provider in the cache; if inject yields
                // null, the next call repeats the lookup.
                cachedService = ServiceInjector.inject(cachedService, ModuleService.class);
            }
        }
        return cachedService != null;
    }

    /** 通过 ModuleService 创建 ServiceSession，服务不可用时返回 null */
    public static ServiceSession getSession(Context context, String moduleName) {
        // Repeats the same lazy lookup as isServiceAvailable, so either method may be the first to
        // fill the cache.
        if (cachedService == null) {
            cachedService = AppInitializer.getInstance()
                    .getProvider(ModuleService.class);
            if (cachedService != null) {
                cachedService = ServiceInjector.inject(cachedService, ModuleService.class);
            }
        }
        if (cachedService != null) {
            return cachedService.createSession(context, moduleName);
        }
        return null;
    }
}
