/*
 * Robolectric tests of the GDPR consent flow. They cover the launcher flow run by StartAct inside
 * a TemplateActivity, the in-app policy list opened through GDPRProvider.showGDPRInApp, the
 * GDPR_Control online value that switches the page and the colour, the state queries after each
 * choice, UMP taking over when an AdMob app id is present, and the new_gdpr_dialog events uploaded
 * as statistics. start() restarts the SDK with fresh online config and clears AppInitializer's
 * provider map, so each start gets a new GDPRProvider. Choices persist in the "gdpr_state"
 * preferences until forget() clears them. Dialogs are driven by clicking views by id and then
 * idling the main looper.
 */
package gdpr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.onlineconfig.RemoteConfig;
import app.onlineconfig.SdkRun;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.act.v2.TemplateActivity;
import com.common.demo.StartAct;
import com.common.login.ui.R;
import com.common.route.privacy.GDPRProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dialog.DialogTheme;
import dialog.GdprConsentDialog;
import dialog.GdprPolicyListDialog;
import dialog.GdprSimpleDialog;
import dialog.GdprStyle2Dialog;

import gdprstate.GdprStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import router.AppInitializer;
import stubserver.ConfigEndpoints;
import stubserver.StatEndpoints;
import stubserver.StubServer;
import web.WebViewHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GdprFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is "state,code" as passed to the in-app delegate.
     */
    private final List<String> results = new ArrayList<>();
    private GDPRProvider gdpr;
    private Activity act;
    private StartAct page;
    private ActivityController<Activity> plain;
    private ActivityController<TemplateActivity> program;
    /**
     * Counts the starts so that each one publishes a gdpr_run value not seen before.
     */
    private int runs;

    @Before
    public void setUp() {
        StubServer.start();
        ConfigEndpoints.reset();
        StatEndpoints.reset();
        // A German network country puts the device inside the EEA unless a test changes it.
        country("de");
    }

    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    /** A fresh start of the SDK (its online config fetched) and of the activity asking for consent. */
    private void start(String control) throws Exception {
        SdkRun.stop();
        // Dismisses any dialog left from the previous run, so shown() cannot return it after the
        // restart.
        if (shown() != null) {
            shown().dismiss();
        }
        if (control == null) {
            ConfigEndpoints.params.remove("GDPR_Control");
        } else {
            ConfigEndpoints.params.put("GDPR_Control", control);
        }
        // Waiting for the new gdpr_run value proves that this start fetched the config, rather
        // than reading a value left from an earlier start.
        String run = "run" + (++runs);
        ConfigEndpoints.params.put("gdpr_run", run);
        SdkRun.start();
        SdkRun.await(() -> run.equals(RemoteConfig.getConfig("gdpr_run")));
        // a new process: the registry finds its providers anew
        ((Map<?, ?>) SdkRun.field(AppInitializer.class, "providers").get(AppInitializer.getInstance())).clear();
        gdpr = AppInitializer.getInstance().getProvider(GDPRProvider.class);
        // A plain activity that hosts the in-app dialogs and records the pages they start.
        plain = Robolectric.buildActivity(Activity.class).setup();
        act = plain.get();
    }

    private void country(String iso) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    private void metaData(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** The program's launcher activity: its start page runs the GDPR launcher flow. */
    private void launch() {
        // Only create runs first, so the current template can be taken as the StartAct before
        // start and resume begin the launcher flow.
        program = Robolectric.buildActivity(TemplateActivity.class).create();
        page = (StartAct) ActivityTemplateManager.getInstance().getCurrentTemplate();
        act = program.get();
        program.start().resume().visible();
        // Idling runs the work posted to the main looper, so any dialog has appeared before the
        // test looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /** What the start page got from the launcher flow, "state,code"; null while it waits. */
    private String launched() {
        String got = null;
        for (String e : page.events) {
            // Keeps the last "gdpr " event with the prefix removed, so "gdpr 0,12" becomes "0,12".
            // The result stays null if the flow has not answered yet.
            got = e.startsWith("gdpr ") ? e.substring(5) : got;
        }
        return got;
    }

    private void inApp(int state, String title) {
        gdpr.showGDPRInApp(act, state, title, (s, code, msg) -> results.add(s + "," + code));
        shadowOf(getMainLooper()).idle();
    }

    private String last() {
        return results.get(results.size() - 1);
    }

    private static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog counts, and only while it is showing, so a dismissed dialog gives
        // null.
        return d != null && d.isShowing() ? d : null;
    }

    private static void click(int id) {
        // Fails with a NullPointerException if no dialog is showing, and idles afterwards so the
        // click's posted work finishes.
        shown().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void switches(boolean data, boolean ads) {
        ((CompoundButton) shown().findViewById(R.id.gdpr_switch_data)).setChecked(data);
        ((CompoundButton) shown().findViewById(R.id.gdpr_switch_ads)).setChecked(ads);
    }

    private static boolean[] switches() {
        return new boolean[]{((CompoundButton) shown().findViewById(R.id.gdpr_switch_data)).isChecked(),
                ((CompoundButton) shown().findViewById(R.id.gdpr_switch_ads)).isChecked()};
    }

    private void forget() {
        // commit clears the saved choices synchronously, so the next launch asks again.
        app.getSharedPreferences("gdpr_state", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private String startedPage() {
        // The next started activity must be WebViewHelper, and its URL extra is returned.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(WebViewHelper.EXTRA_URL);
    }

    @Test
    public void launcherInEeaAcceptsAllOrSavesTheSwitchesOfThePolicyList() throws Exception {
        start(null);
        launch();
        assertTrue(shown() instanceof GdprConsentDialog);
        assertNull(launched());
        click(R.id.gdpr_accept);
        // Accepting everything gives code 12. A second launch answers 0,1 without showing a
        // dialog, because the choice is saved.
        assertEquals("0,12", launched());
        assertTrue(page.events.contains("onStartFinished"));
        assertNull(shown());
        launch();
        assertEquals("0,1", launched()); // already decided: no dialog
        assertNull(shown());

        // The loop maps each pair of switches to a code. With data and ads on the code is 12, data
        // only gives 13, ads only gives 2, and neither gives 3. The pairs come from switches(i <
        // 2, i % 2 == 0).
        String[] expected = {"0,12", "0,13", "0,2", "0,3"};
        for (int i = 0; i < 4; i++) {
            forget();
            launch();
            click(R.id.gdpr_more);
            assertTrue(shown() instanceof GdprSimpleDialog);
            click(R.id.gdpr_manage);
            assertTrue(shown() instanceof GdprPolicyListDialog);
            click(R.id.gdpr_back);
            assertTrue(shown() instanceof GdprSimpleDialog);
            click(R.id.gdpr_manage);
            // The policy list opens with both switches on.
            assertTrue(switches()[0] && switches()[1]);
            switches(i < 2, i % 2 == 0);
            click(R.id.gdpr_save);
            assertEquals(expected[i], launched());
            // substring(2) removes the "0," prefix, so the saved state code must equal the code
            // the launcher received.
            assertEquals(Integer.parseInt(expected[i].substring(2)), gdpr.getGDPRStateCode(app));
        }
    }

    @Test
    public void launcherOutsideEeaOrWithoutNetworkShowsNothing() throws Exception {
        start(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Without a network the launcher shows nothing and answers 0,0.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("0,0", launched());
        shadowOf(cm).setActiveNetworkInfo(online);
        country("us");
        // Run with a null callback, the flow must finish without answering anyone, and later
        // launches in the US answer 0,1.
        gdpr.showGDPRInLauncher(act, null); // a launcher that wants no answer
        shadowOf(getMainLooper()).idle();
        launch();
        assertEquals("0,1", launched());
        launch();
        assertEquals("0,1", launched()); // the location is remembered
        assertNull(shown());
        assertFalse(gdpr.locationInEeaOrUnknown());
        // Outside the EEA every permission query returns true, while the GDPR engagement is not
        // satisfied.
        assertTrue(gdpr.canCollectDataInEEA(app) && gdpr.canUsePrivacyDataInEEA(app) && gdpr.isAllowShowPersonalAds(app));
        assertFalse(gdpr.isSatisfiedGDPREngagement());
    }

    @Test
    public void onlineControlSwitchesPageAndColour() throws Exception {
        // A control value whose first field is 0 shows no dialog, and the launcher answers 0,0.
        start("0_1_0_#FF0000");
        launch();
        assertEquals("0,0", launched());
        assertNull(shown());

        start("1_2_0_#F00");
        launch();
        // A second field of 2 selects the style-2 page, and the colour "#F00" is used exactly as
        // given.
        assertTrue(shown() instanceof GdprStyle2Dialog);
        assertEquals("#F00", DialogTheme.themeColor);
        click(R.id.gdpr_accept);
        assertEquals("0,12", launched());
        assertEquals(12, gdpr.getGDPRStateCode(app));

        forget();
        start("1_1_0_red");
        launch();
        assertTrue(shown() instanceof GdprConsentDialog);
        // With the second field 1 the consent page appears. The colour "red" is not in hex form,
        // so #4159EB is used instead.
        assertEquals("#4159EB", DialogTheme.themeColor);
    }

    @Test
    public void inAppListShowsSavedChoicesAndReportsToItsDelegate() throws Exception {
        start(null);
        // The list must open with the saved choices: collecting data on, personalised ads off.
        GdprStateManager.getInstance().setAllowCollectData(app, true);
        GdprStateManager.getInstance().setAllowPersonalizedAds(app, false);
        inApp(7, "Your choices");
        assertEquals("Your choices", ((TextView) shown().findViewById(R.id.gdpr_title)).getText().toString());
        assertTrue(switches()[0] && !switches()[1]);
        click(R.id.gdpr_save);
        // The delegate gets back the state it was opened with (7), together with the saved code
        // 13.
        assertEquals("7,13", last());

        inApp(5, null);
        click(R.id.gdpr_back);
        // Going back from the list reports code 4.
        assertEquals("5,4", last());

        inApp(5, null);
        ((LinearLayout) shown().findViewById(R.id.gdpr_company_list)).getChildAt(1).performClick();
        assertEquals("https://unity.com/legal/privacy-policy", startedPage());
        click(R.id.gdpr_privacy_link);
        assertEquals("file:///android_asset/privacy.html", startedPage());
        // The list stays open behind the privacy page.
        assertTrue(shown() instanceof GdprPolicyListDialog); // stays behind the privacy page

        // A third field of 1 makes the in-app call open the privacy page directly, with no dialog
        // shown.
        start("1_1_1_#FFF");
        inApp(5, null);
        assertEquals("file:///android_asset/privacy.html", startedPage());
        assertNull(shown());
    }

    /**
     * Both the private-data query and the personal-ads query follow the ads switch.
     * isAlreadyAgreedGDPR is true only for code 12, and the engagement counts as satisfied unless
     * both data collection and personal data are allowed.
     */
    private void assertQueries(int code, boolean collect, boolean personal) {
        assertEquals(code, gdpr.getGDPRStateCode(app));
        assertEquals(collect, gdpr.canCollectDataInEEA(app));
        assertEquals(personal, gdpr.canUsePrivacyDataInEEA(app));
        assertEquals(personal, gdpr.isAllowShowPersonalAds(app));
        assertEquals(code == 12, gdpr.isAlreadyAgreedGDPR());
        assertEquals(!(collect && personal), gdpr.isSatisfiedGDPREngagement());
    }

    @Test
    public void queriesFollowEachChoiceAndUmpTakesOverWithAnAdMobId() throws Exception {
        start(null);
        launch();
        assertTrue(gdpr.isShowingGDPRDialog());
        // While the first dialog is still showing, the code is 0 and nothing is allowed.
        assertQueries(0, false, false);
        click(R.id.gdpr_accept);
        assertFalse(gdpr.isShowingGDPRDialog());
        assertQueries(12, true, true);
        boolean[][] choices = {{true, false}, {false, true}, {false, false}};
        int[] codes = {13, 2, 3};
        for (int i = 0; i < 3; i++) {
            inApp(0, null);
            switches(choices[i][0], choices[i][1]);
            click(R.id.gdpr_save);
            assertQueries(codes[i], choices[i][0], choices[i][1]);
        }

        // An AdMob application id in the manifest metadata makes the provider use UMP after the
        // next start.
        metaData("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000");
        start(null);
        assertTrue(gdpr.isUseUmp());
        // Under UMP the state code is -1. Collecting data and using private data are allowed, but
        // personal ads stay off.
        assertEquals(-1, gdpr.getGDPRStateCode(app));
        assertTrue(gdpr.canCollectDataInEEA(app) && gdpr.canUsePrivacyDataInEEA(app));
        assertFalse(gdpr.isAllowShowPersonalAds(app)); // no UMP consent form here
        // Turning use_ump_gdpr off returns the provider to its own flow, which reports the last
        // saved choice again (code 3, nothing allowed).
        ConfigEndpoints.params.put("use_ump_gdpr", "0");
        start(null);
        assertFalse(gdpr.isUseUmp());
        assertQueries(3, false, false);
    }

    /** page type agreeResult requestType of each new_gdpr_dialog event the statistics server got. */
    private static List<String> tracked() {
        List<String> got = new ArrayList<>();
        for (JsonObject batch : StatEndpoints.accepted) {
            for (JsonElement e : batch.getAsJsonArray("data")) {
                if ("new_gdpr_dialog".equals(e.getAsJsonObject().get("event").getAsString())) {
                    // The label is a JSON string that must be parsed. An entry without agreeResult
                    // is shown as "-".
                    JsonObject l = JsonParser.parseString(e.getAsJsonObject().get("label").getAsString()).getAsJsonObject();
                    got.add(l.get("page").getAsString() + " " + l.get("type").getAsString() + " "
                            + (l.has("agreeResult") ? l.get("agreeResult").getAsString() : "-") + " " + l.get("requestType").getAsString());
                }
            }
        }
        return got;
    }

    @Test
    public void eachShowAndAnswerIsTrackedAsNewGdprDialog() throws Exception {
        start(null);
        launch();
        click(R.id.gdpr_more);
        click(R.id.gdpr_manage);
        click(R.id.gdpr_back);
        click(R.id.gdpr_manage);
        switches(true, false);
        click(R.id.gdpr_save);
        inApp(0, null);
        click(R.id.gdpr_back);
        plain.pause().stop();
        // Stopping both activities sends the app to the background, which uploads the recorded
        // events.
        program.pause().stop(); // the app goes to the background: statistics go up
        SdkRun.await(() -> tracked().size() >= 12);
        String l = " FROM_LAUNCHER";
        // Each dialog shown logs "show" with its page number, and each move logs goForward or
        // goBack on the page being left. Saving with only data on logs a confirmation with
        // TYPE_ALLOW_DATA_COLLECTION. The in-app list logs as page 3 under FROM_APP_INNER.
        assertEquals(List.of("1 show -" + l, "1 goForward -" + l, "2 show -" + l, "2 goForward -" + l, "3 show -" + l,
                "3 goBack -" + l, "2 show -" + l, "2 goForward -" + l, "3 show -" + l,
                "3 confirmation TYPE_ALLOW_DATA_COLLECTION" + l, "3 show - FROM_APP_INNER", "3 goBack - FROM_APP_INNER"), tracked());
    }
}
