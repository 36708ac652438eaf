package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import gdprstate.ConsentUpdateListener;

/**
 * Stand-in for Google's consent SDK (ConsentInformation): decides whether the device is in the
 * EEA from its country (network, then SIM, then locale), remembers the answer in preferences and
 * reports it on the main thread, as the real service's callback does.
 */
public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
    private static final String KEY = "location_in_eea";
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The answer lives in the application's preferences, so each call may bind a new object. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentUpdateListener listener) {
        // This stub takes the country from the device, while Google's SDK asks its server.
        String country = country();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(country)) {
                listener.onFailed("Could not tell the device's country");
                return;
            }
            boolean inEea = EEA.contains(country);
            prefs().edit().putBoolean(KEY, inEea).apply();
            listener.onUpdated(inEea);
        });
    }

    /** True until a request has found the device outside the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs().getBoolean(KEY, true);
    }

    private String country() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country) && tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }
}
