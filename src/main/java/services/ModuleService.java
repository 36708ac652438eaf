package services;

import android.content.Context;

import session.ServiceSession;

/** A UI module: creates its page (session) for a name. */
public interface ModuleService {
    /**
     * Returns a page for the name. The page shows nothing until its open is called.
     */
    ServiceSession createSession(Context context, String name);
}
