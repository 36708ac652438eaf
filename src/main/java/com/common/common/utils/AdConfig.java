/*
 * Reads the channel and ROM settings from AppConfig on each call, and keeps the original channel
 * in preferences once init has run.
 */
package com.common.common.utils;

import android.app.Application;

import com.common.common.AppConfig;

/**
 * The channel configuration of the app build, from its settings (manifest meta-data); "" for a
 * value the build does not set. The original channel is the first channel the app ran with.
 */
public class AdConfig {

    private static final AdConfig instance = new AdConfig();
    /**
     * Empty until init reads or stores a value.
     */
    private String originalChannel = "";

    public static AdConfig getInstance() {
        return instance;
    }

    /**
     * The stored value wins, so the channel of the first run survives later builds with another
     * channel; when both are empty, "" is stored and the next init tries again.
     */
    public void init(Application app) {
        originalChannel = PreferenceStore.getInstance().getString(app, "sdk_original_channel", "");
        if (originalChannel.isEmpty()) {
            originalChannel = getChannel();
            PreferenceStore.getInstance().putString(app, "sdk_original_channel", originalChannel);
        }
    }

    public String getChannel() {
        return AppConfig.getString("channel", "");
    }

    public String getOriginalChannel() {
        // Before init, or while nothing is stored, falls back to the current channel.
        return originalChannel.isEmpty() ? getChannel() : originalChannel;
    }

    public String getChannelFlag() {
        return AppConfig.getString("channel_flag", "");
    }

    public String getChannel2Flag() {
        return AppConfig.getString("channel2_flag", "");
    }

    public String getChannelCountry() {
        return AppConfig.getString("channel_country", "");
    }

    public String getChannelAzb() {
        return AppConfig.getString("channel_azb", "");
    }

    public String getChannelAb() {
        return AppConfig.getString("channel_ab", "");
    }

    public String getRomName() {
        return AppConfig.getString("rom", "");
    }

    public String getRomVersion() {
        return AppConfig.getString("rom_version", "");
    }

    public int getAdId() {
        // 0 when the build sets no ad_id.
        return AppConfig.getInt("ad_id", 0);
    }
}
