/*
 * Stores each choice as its own boolean in the private gdpr_state preferences and folds the pair
 * into a state code. The new GDPR dialog may show only while neither choice has been stored.
 */
package gdprstate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's two GDPR choices (data collection, personalised ads) in preferences.
 */
public class GdprStateManager {
    private static final String PREFS = "gdpr_state";
    private static final String KEY_COLLECT = "allow_collect_data";
    private static final String KEY_ADS = "allow_personalized_ads";
    private static final GdprStateManager INSTANCE = new GdprStateManager();

    public static GdprStateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAllowCollectData(Context context, boolean allow) {
        // apply writes to disk asynchronously, but later reads through these preferences see the
        // value at once.
        prefs(context).edit().putBoolean(KEY_COLLECT, allow).apply();
    }

    public void setAllowPersonalizedAds(Context context, boolean allow) {
        prefs(context).edit().putBoolean(KEY_ADS, allow).apply();
    }

    /** 0 nothing chosen yet; 12 both allowed, 13 collection only, 2 ads only, 3 neither. */
    public int getStateCode(Context context) {
        SharedPreferences p = prefs(context);
        // One stored key is enough to leave state 0, and the missing one then reads as false.
        // Storing only ads as true therefore gives 2.
        if (!p.contains(KEY_COLLECT) && !p.contains(KEY_ADS)) {
            return 0;
        }
        boolean collect = p.getBoolean(KEY_COLLECT, false);
        boolean ads = p.getBoolean(KEY_ADS, false);
        if (collect) {
            return ads ? 12 : 13;
        }
        return ads ? 2 : 3;
    }

    public boolean canShowNewGdprDialog(Context context) {
        return getStateCode(context) == 0;
    }
}
