/*
 * Gathers device facts for reports: locale region and language, a device id, and the build's
 * model, maker, OS and ABI, plus a guess at whether it runs on an emulator. The device id prefers
 * the Android id read through the application that UserAppHelper holds. When that is empty, it
 * falls back to a random UUID stored in PreferenceStore, so the id stays the same for the life of
 * the install. The hardware-id and advertising-id getters each return "".
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.common.UserAppHelper;

import java.util.Locale;
import java.util.UUID;

/**
 * Device facts. Hardware ids (IMEI, IMSI, serial, MAC) and the advertising id are not readable by
 * an app here, so they are "".
 */
public class DevicesUtils {

    public static String getRegion(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getDeviceRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        // Prefers the mobile network's country code, upper-cased as in "US". It falls back to the
        // first locale's country when there is no telephony service or the code is empty.
        return TextUtils.isEmpty(iso) ? getRegion(context) : iso.toUpperCase(Locale.ENGLISH);
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** The Android id, else an id made once for this install. */
    public static String getDeviceId(boolean requireNetwork) {
        // requireNetwork is not read. With no application set, getAndroidId gives "" and the
        // stored UUID is used instead.
        String id = getAndroidId();
        return TextUtils.isEmpty(id) ? getDeviceUuid() : id;
    }

    public static String getDeviceUuid() {
        // The UUID is made and saved under "sdk_device_uuid" on the first call only, so later
        // calls return the same value. Reading and writing go through the Context-less
        // PreferenceStore methods, which need the application from UserAppHelper.
        String uuid = PreferenceStore.getInstance().getString("sdk_device_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PreferenceStore.getInstance().putString("sdk_device_uuid", uuid);
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        Context app = UserAppHelper.getApplication();
        String id = app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null, from no application or no setting, becomes "", which makes getDeviceId fall back
        // to the UUID.
        return id == null ? "" : id;
    }

    public static String getImei() {
        return "";
    }

    public static String getDeviceImei(Context context) {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getDeviceImsi() {
        return "";
    }

    public static String getDevSn() {
        return "";
    }

    public static String getMac(String iface) {
        return "";
    }

    public static String getDeviceMac() {
        return "";
    }

    public static String getOaid() {
        return "";
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceAbi() {
        // The first entry is the device's most preferred ABI. An empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * A heuristic on fingerprint and model text; a match on any one of the four checks returns
     * true.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
