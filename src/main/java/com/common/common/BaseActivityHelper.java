/*
 * Reports portrait for every orientation except landscape, undefined included, and false for a
 * null activity.
 */
package com.common.common;

import android.app.Activity;
import android.content.res.Configuration;

public class BaseActivityHelper {

    public static boolean isPortrait(Activity activity) {
        return activity != null
                && activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
