package session;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class SessionUtils {

    /** A page can be handled while its activity is alive (a page that is no view: when it exists). */
    public static boolean canHandle(ServiceSession session) {
        // A page that is not a view is handled whenever it is non-null; a view needs its Activity.
        if (!(session instanceof View)) {
            return session != null;
        }
        Context context = ((View) session).getContext();
        // Unwraps wrapper contexts until an Activity is reached; a view whose chain ends without
        // one is never handled.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed();
    }
}
