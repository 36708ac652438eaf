package com.common.common.utils;

import android.content.Context;

/** The app's version as the servers key it. */
public class ChannelHelper {

    private static final ChannelHelper instance = new ChannelHelper();

    public static ChannelHelper getInstance() {
        return instance;
    }

    /**
     * Both version getters return the version name, never the code.
     */
    public String getAppVersion(Context context) {
        return AdChannelUtils.getAppVersionName(context);
    }

    public String getVersion(Context context) {
        return AdChannelUtils.getAppVersionName(context);
    }

    /** The id of this channel build: its version code. */
    public String getChannelId(Context context) {
        // Unlike the getters above, this is the numeric version code as text.
        return AdChannelUtils.getAppVersionCode(context);
    }
}
