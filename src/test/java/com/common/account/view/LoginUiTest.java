/*
 * Drives the login pages through LoginManager2 as a game would, inside a TemplateActivity, against
 * a stub server. setUp picks a new stub account and clears the cached login singletons and the
 * module registration. It then builds the activity and takes the GameAct template, whose callbacks
 * list records what the game is told. Pages are found by view tag in the window, and await idles
 * the main looper while background login requests finish. Some tests change the app's manifest
 * meta-data to switch settings. tearDown ends the SDK so its threads stop with the test.
 */
package com.common.account.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import account.UserSecurityDialog;

import app.login.LoginManager;
import app.login.LoginManager2;
import app.login2.GuestAccountManager;
import app.service.locator.ServiceLocator;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.act.v2.TemplateActivity;
import com.common.common.utils.PreferenceStore;
import com.common.demo.GameAct;
import com.common.login.ui.R;

import app.onlineconfig.SdkRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import router.AppInitializer;
import services.ModuleService;
import signin.SignInClient;
import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** The login pages as the game opens them through its login API, in the SDK's activity. */
@RunWith(RobolectricTestRunner.class)
public class LoginUiTest {
    private Activity activity;
    private GameAct game;
    private LoginManager2 api;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // nanoTime makes the account name differ in each test, so the stub server does not match
        // an earlier test's account.
        SignInClient.pickAccount("ui-" + System.nanoTime());
        // Whatever an earlier test registered goes, so the UI module is found as the app declares it.
        Field providers = AppInitializer.class.getDeclaredField("providers");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(AppInitializer.getInstance())).remove(ModuleService.class);
        // Nulls the static caches so each getInstance below builds a new object for this test.
        reset(ServiceLocator.class, "cachedService");
        for (Class<?> type : new Class<?>[]{LoginManager.class, LoginManager2.class, GuestAccountManager.class}) {
            reset(type, "instance");
        }
        activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Idling lets the start page finish, so the current template is the game.
        shadowOf(Looper.getMainLooper()).idle();
        game = (GameAct) ActivityTemplateManager.getInstance().getCurrentTemplate();
        api = LoginManager2.getInstance();
    }

    /** The SDK's process ends with the test, so its singletons and threads don't reach other classes. */
    @After
    public void tearDown() throws Exception {
        SdkRun.stop();
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms of real time for up to 20 s, idling the main looper after each sleep
        // so posted UI work runs.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On a timeout the message lists what the game was told.
        assertTrue("in time; game heard " + game.callbacks, done.getAsBoolean());
    }

    private <T extends View> T page(String tag) {
        // Searches the whole window and returns null when no view has the tag, i.e. the page is
        // not shown. The caller's type decides the cast.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private boolean told(String callback) {
        // Matches by prefix because a callback name may carry details after it, e.g.
        // "serverLoginResultCallBack {type=1}".
        return game.callbacks.stream().anyMatch(c -> c.startsWith(callback));
    }

    private LoginMainView loginPage(boolean tick) {
        api.doLogin();
        shadowOf(Looper.getMainLooper()).idle();
        LoginMainView main = page("loading_main_tag");
        ((CheckBox) main.findViewById(R.id.login_check_box)).setChecked(tick);
        // The checkbox is the user agreement, which decides whether a login click goes ahead.
        return main;
    }

    private void loginAsGuest() throws InterruptedException {
        loginPage(true).findViewById(R.id.login_tourist_type).performClick();
        // Done when the state is logged in (1) and the loading page has gone.
        await(() -> api.getLoginState() == 1 && page("loading_login_tag") == null);
    }

    /**
     * Finds a TextView whose text starts with the prefix and clicks the sibling right after it,
     * searching nested groups. "GOOGLE" hits any Google row, while "GOOGLE: " hits only a row that
     * shows a bound account, as in "PHONE: 138…".
     */
    private void click(View root, String text) {
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith(text)) {
                ((ViewGroup) root).getChildAt(i + 1).performClick();
                return;
            }
            if (child instanceof ViewGroup) {
                click(child, text);
            }
        }
    }

    @Test
    public void loginPageOverMaskNeedsAgreementThenGuestLogsIn() throws Exception {
        LoginMainView main = loginPage(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View mask = page("LOGIN_NO_TOUCH_TAG");
        // The mask must lie in content below the main page, so it blocks touches to the game but
        // not to the page.
        assertTrue(content.indexOfChild(mask) >= 0 && content.indexOfChild(mask) < content.indexOfChild(main));
        // The page gets a real width that does not exceed its max width, and it is centred.
        assertTrue(main.getWidth() > 0 && main.getWidth() <= main.getMaxWidth());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) main.getLayoutParams()).gravity);
        for (int id : new int[]{R.id.login_phone_type, R.id.login_email_type, R.id.login_tourist_type,
                R.id.login_user_agreement_group}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        ViewGroup icons = main.findViewById(R.id.login_other_type_list);
        // With default settings there is one third-party icon.
        assertEquals(1, icons.getChildCount());

        main.findViewById(R.id.login_tourist_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the agreement unticked, the guest click only shows a toast and no loading page
        // opens.
        assertEquals(activity.getString(R.string.jh_login_yd_login), ShadowToast.getTextOfLatestToast());
        assertNull(page("loading_login_tag"));

        ((CheckBox) main.findViewById(R.id.login_check_box)).setChecked(true);
        main.findViewById(R.id.login_tourist_type).performClick();
        // The loading page opens at once on the click, before any reply.
        assertNotNull(page("loading_login_tag"));
        // Logging in closes the main page, the loading page and the mask, and the state becomes 1.
        await(() -> told("serverLoginResultCallBack {type=1}"));
        assertNull(page("loading_main_tag"));
        assertNull(page("loading_login_tag"));
        assertNull(page("LOGIN_NO_TOUCH_TAG"));
        assertEquals(1, api.getLoginState());
    }

    @Test
    public void thirdPartyIconLogsInThroughItsAdapter() throws Exception {
        ViewGroup icons = loginPage(true).findViewById(R.id.login_other_type_list);
        icons.getChildAt(0).findViewById(R.id.login_other_type_img).performClick();
        await(() -> told("serverLoginResultCallBack {type=1}"));
        // The icon's login lands as the first account, with type "7".
        assertEquals("7", LoginManager.getInstance().getAccountList().get(0).getType());
    }

    @Test
    public void phoneAndEmailOpenTheAccountPageWhichLogsIn() throws Exception {
        LoginMainView main = loginPage(true);
        main.findViewById(R.id.login_email_type).performClick();
        AccountLoginPage email = page("email_login_tag");
        // The email page uses the email hint, and its close button removes it before the phone
        // page opens.
        assertEquals(activity.getString(R.string.login_email_hint),
                ((EditText) email.findViewById(R.id.login_account_input)).getHint().toString());
        email.findViewWithTag("login_close_iv").performClick();

        main.findViewById(R.id.login_phone_type).performClick();
        AccountLoginPage phone = page("phone_login_tag");
        // "139" plus the last eight digits of nanoTime, e.g. …12345678 gives 13912345678. It has
        // fewer digits when the remainder is small.
        String number = "139" + System.nanoTime() % 100000000;
        ((EditText) phone.findViewById(R.id.login_account_input)).setText(number);
        ((EditText) phone.findViewById(R.id.login_password_input)).setText("secret1");
        phone.findViewById(R.id.login_account_submit).performClick();
        await(() -> told("serverLoginResultCallBack {type=1}"));
        // The password must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret1")));
        assertNull(page("phone_login_tag"));
        assertEquals(number, LoginManager.getInstance().getAccountList().get(0).getOpenId());
    }

    @Test
    public void accountCentreBindsUnbindsAddsAndLogsOut() throws Exception {
        loginAsGuest();
        api.showUserInfo(true);
        UserSecurityDialog centre = page("user_security_tag");
        // Binding Google adds an account of type "7". The centre is reopened before the unbind
        // click so its rows show the new binding.
        click(centre, "GOOGLE");
        await(() -> LoginManager.getInstance().getAccountList().stream().anyMatch(a -> "7".equals(a.getType())));
        api.showUserInfo(true);
        click(page("user_security_tag"), "GOOGLE: ");
        await(() -> LoginManager.getInstance().getAccountList().stream().noneMatch(a -> "7".equals(a.getType())));

        page("user_security_tag").findViewById(R.id.login_add_account).performClick();
        LoginMainView add = page("loading_main_tag");
        // The page opened to add an account hides the guest option.
        assertEquals(View.GONE, add.findViewById(R.id.login_tourist_type).getVisibility());
        add.findViewWithTag("login_close_iv").performClick();

        page("user_security_tag").findViewById(R.id.login_logout).performClick();
        // Logout goes through a confirm dialog, then the game hears the exit callback, the state
        // drops to 0 and the centre closes.
        page("login_out_tag").findViewById(R.id.login_message_confirm).performClick();
        await(() -> told("serverLoginStateExitCallBack"));
        assertEquals(0, api.getLoginState());
        assertNull(page("user_security_tag"));
    }

    @Test
    public void accountCentreBindsPhoneThroughThePhonePage() throws Exception {
        loginAsGuest();
        String user = LoginManager.getInstance().getUserId();
        api.showUserInfo(true);
        click(page("user_security_tag"), "PHONE");
        AccountLoginPage phone = page("phone_login_tag");
        // Submitting with empty fields still sends a bind request, and the account list stays at
        // one entry.
        phone.findViewById(R.id.login_account_submit).performClick();
        await(() -> LoginEndpoints.requests.stream().anyMatch(r -> r.get("path").getAsString().endsWith("/bind")));
        assertEquals(1, LoginManager.getInstance().getAccountList().size());

        String number = "138" + System.nanoTime() % 100000000;
        ((EditText) phone.findViewById(R.id.login_account_input)).setText(number);
        ((EditText) phone.findViewById(R.id.login_password_input)).setText("secret2");
        phone.findViewById(R.id.login_account_submit).performClick();
        await(() -> LoginManager.getInstance().getAccountList().size() == 2);
        // Binding a phone adds an account but keeps the same user id.
        assertEquals(user, LoginManager.getInstance().getUserId());
        api.showUserInfo(true);
        ViewGroup rows = page("user_security_tag").findViewById(R.id.login_account_list);
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first child is its label, e.g. "PHONE: 13812345678".
            listed |= ((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString().equals("PHONE: " + number);
        }
        assertTrue(listed);
    }

    @Test
    public void loginWithoutUiHidesCloseButtonsOnlyWhileItRuns() throws Exception {
        // A third-party login without UI; once it has finished, the centre shows its close button.
        api.loginWithoutUi("7", "g-" + System.nanoTime(), "access");
        await(() -> api.getLoginState() == 1);
        api.showUserInfo(true);
        assertEquals(View.VISIBLE, page("user_security_tag").findViewWithTag("login_close_iv").getVisibility());
        // Type "0" with empty ids starts a login that is still running when the centre opens, so
        // the close button is hidden.
        api.loginWithoutUi("0", "", "");
        api.showUserInfo(true);
        assertEquals(View.GONE, page("user_security_tag").findViewWithTag("login_close_iv").getVisibility());
    }

    @Test
    public void accountCentreCancellationConfirmsThenShowsSuccess() throws Exception {
        loginAsGuest();
        api.showUserInfo(true);
        page("user_security_tag").findViewById(R.id.login_cancellation).performClick();
        // Cancellation also goes through a confirm dialog; then the game is told and a success
        // page replaces the centre.
        page("Cancellation_out_tag").findViewById(R.id.login_message_confirm).performClick();
        await(() -> told("serverLoginUserOverCallBack") && page("cancellation_success_tag") != null);
        assertNull(page("user_security_tag"));
    }

    @Test
    public void expiredTokenShowsOffsitePageAndReloginOpensLoginPage() throws Exception {
        loginAsGuest();
        api.showUserInfo(true);
        // The saved token no longer matches, so the next request made by the upload leads to the
        // offsite page. The centre closes and the state drops to 0.
        PreferenceStore.getInstance().putString("dbt_login_token", "token-of-another-device");
        api.uploadUserData("level", "3");
        await(() -> page("login_offsite_tag") != null);
        assertNull(page("user_security_tag"));
        assertEquals(0, api.getLoginState());

        // Confirming the offsite page closes it and reopens the login page.
        page("login_offsite_tag").findViewById(R.id.login_message_confirm).performClick();
        assertNull(page("login_offsite_tag"));
        assertNotNull(page("loading_main_tag"));
    }

    private Bundle settings() {
        // The package info's meta-data bundle is the live one, so values put here are seen by code
        // that reads the app's settings later in the test.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    @Test
    public void foreignAppWithOnlyGuestAndIconsGetsCompactPageWithoutAgreement() throws Exception {
        // AppLocation 1 with LOGIN_TYPES "0,7,5" gives a guest button and two icons (7 and 5),
        // with no agreement and no tips.
        settings().putInt("AppLocation", 1);
        settings().putString("LOGIN_TYPES", "0,7,5");
        LoginMainView main = loginPage(false);
        assertEquals(View.GONE, main.findViewById(R.id.login_user_agreement_group).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login_other_type_tips).getVisibility());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.login_other_type_list)).getChildCount());
        // The max width is 110 dp plus 50 dp for each of the three login types: 110 + 3 × 50 = 260
        // dp, converted to px, within half a pixel.
        assertEquals(main.dpToPx(110 + 3 * 50), main.getMaxWidth(), 0.5f);
        // The compact page has its own guest button, tourist1.
        main.findViewById(R.id.login_tourist1_type).performClick();
        await(() -> told("serverLoginResultCallBack {type=1}"));
    }

    @Test
    public void agreementLinksOpenDomesticOrForeignPages() {
        TextView agreement = loginPage(false).findViewById(R.id.login_agreement);
        // The spans come in text order; the test clicks index 1 for the terms and index 3 for the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);

        links[1].onClick(agreement);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // Without other settings, both links open asset pages with English titles.
        assertEquals("file:///android_asset/terms.html", terms.getStringExtra("url"));
        assertEquals("User Agreement", terms.getStringExtra("title"));
        links[3].onClick(agreement);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///android_asset/privacy.html", privacy.getStringExtra("url"));
        assertEquals("Privacy Policy", privacy.getStringExtra("title"));
        Bundle settings = settings();
        settings.putString("privacy_url_foreign", "https://privacy.example/global");
        // The span reads the settings when clicked, so a foreign AppLocation with
        // privacy_url_foreign set makes the same link open that URL.
        settings.putInt("AppLocation", 1);
        links[3].onClick(agreement);
        assertEquals("https://privacy.example/global", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
