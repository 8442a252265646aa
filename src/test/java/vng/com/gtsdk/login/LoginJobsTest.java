/*
 * End-to-end tests of the login flows. Each test opens the login screen through SDKService.jniCall
 * with doLogin, taps or types into views found by their text or hint, answers started sign-in
 * activities through onActivityResult, then reads the onLogin message Unity got, the requests
 * StubServer recorded under /api/login/, and the UserInfo records saved per type. Nothing blocks:
 * until settles GameHost up to 15 times and then asserts, so a screen that never appears fails
 * with the name of what was awaited. openLogin clears UnityPlayer.messages, so unityLogin reads
 * the message from the current login.
 */
package vng.com.gtsdk.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.SDKService;

import gthost.GameHost;
import gthost.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each login job run from the game's start against the stand-in server and sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Intent actions the channel buttons are expected to start; signIn checks them before
     * answering.
     */
    private static final String FB = "com.facebook.stand_in.LOGIN";
    private static final String GOOGLE = "com.google.android.gms.auth.stand_in.SIGN_IN";
    private static final String LINE = "com.linecorp.linesdk.stand_in.LOGIN";

    private Activity game;
    /**
     * Listener results in arrival order: a UserInfo on success, an Error on failure.
     */
    private final List<Object> heard = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            heard.add(userInfo);
        }

        @Override
        public void onFail(Error error) {
            heard.add(error);
        }
    };

    @Before
    public void start() {
        game = GameHost.start();
    }

    // ---- jobs ----

    @Test
    public void guestIsCreatedThenRefreshedAndAskedToProtect() {
        // Baselines, because the server's request log keeps earlier logins.
        int created = count("createUser/guest"), refreshed = count("createGameSession/guest");
        // The first guest login creates a user whose id has no dash and whose type is GU.
        String[] first = guestLogin();
        assertEquals("GU", first[2]);
        assertFalse(first[0].contains("-"));
        assertEquals(created + 1, count("createUser/guest"));

        // The second login keeps the user id, gets a new session id, and only refreshes the
        // session instead of creating a user.
        String[] second = guestLogin();
        assertEquals(first[0], second[0]);
        assertNotEquals(first[1], second[1]);
        assertEquals(created + 1, count("createUser/guest"));
        assertEquals(refreshed + 1, count("createGameSession/guest"));

        // A later guest login brings up the protect prompt; continuing still logs in the same
        // user.
        openLogin();
        tap(str(R.string.button_play_now));
        skipUpdateForm(() -> !UnityPlayer.messages.isEmpty());
        until("protect prompt", () -> shows(str(R.string.screen_protect)));
        tap(str(R.string.button_play_continue));
        assertEquals(second[0], unityLogin()[0]);
    }

    @Test
    public void facebookLoginCreatesUserAndCancelShowsMessage() {
        openLogin();
        // Extras are given as key/value pairs; the token must be sent as oauthCode and the user
        // saved under type 1.
        signIn("Facebook", FB, Activity.RESULT_OK, "id", "fb-1", "name", "Anna", "email", "anna@example.com", "token", "fbtok");
        String[] login = unityLogin();
        assertEquals("FB", login[2]);
        Map<String, String> sent = last("createUser/facebook");
        assertEquals("fb-1", sent.get("socialID"));
        assertEquals("fbtok", sent.get("oauthCode"));
        assertEquals("fb-1", UserInfo.loadUserWithType(1).socialId);

        // After logout, a cancelled sign-in shows the cancel message naming the channel.
        SDKService.jniCall("doLogout", "");
        openLogin();
        signIn("Facebook", FB, Activity.RESULT_CANCELED);
        until("cancel message", () -> shows(str(R.string.mess_cancel_login, "Facebook")));
    }

    @Test
    public void googleLoginAndSilentLoginWhenExpired() {
        openLogin();
        // expires_in 0 leaves the saved Google token already stale for the next login.
        signIn("Google", GOOGLE, Activity.RESULT_OK, "id", "g-1", "name", "Binh", "email", "binh@example.com", "token", "gtok", "expires_in", "0");
        String[] first = unityLogin();
        assertEquals("GG", first[2]);
        assertEquals("gtok", last("createUser/google").get("oauthCode"));

        openLogin();
        // This second tap must start no sign-in screen: the token is renewed silently, and the new
        // one, neither empty nor gtok, is sent and saved on the type 3 user.
        tap("Google");
        String[] second = unityLogin();
        assertEquals(first[0], second[0]);
        String renewed = last("createGameSession/google").get("oauthCode");
        assertFalse(renewed.isEmpty() || renewed.equals("gtok"));
        assertEquals(renewed, UserInfo.loadUserWithType(3).oauthen);
    }

    @Test
    public void lineLoginCreatesThenRefreshes() {
        openLogin();
        signIn("LINE", LINE, Activity.RESULT_OK, "id", "U-line-1", "name", "Chi", "token", "ltok");
        String[] first = unityLogin();
        assertEquals("Line", first[2]);
        assertEquals("U-line-1", last("createUser/line").get("socialID"));

        // The second tap must refresh the session with the saved token instead of creating a user.
        openLogin();
        tap("LINE");
        assertEquals(first[0], unityLogin()[0]);
        assertEquals("ltok", last("createGameSession/line").get("oauthCode"));
    }

    @Test
    public void protectGuestChecksItsFormThenMapsTheAccount() {
        guestLogin();
        // Each bad form is refused locally with its alert, so mapGuestEmail stays unchanged until
        // the email is valid, the password strong enough and the repeat equal.
        int mapped = count("mapGuestEmail");
        openProtectForm();
        fillProtect("not-an-email", "Abcdefgh1", "Abcdefgh1");
        alertShows(str(R.string.mess_email_invalid));
        fillProtect("dung@example.com", "abc", "abc");
        alertShows(str(R.string.mess_password_easy));
        fillProtect("dung@example.com", "Abcdefgh1", "Abcdefgh2");
        alertShows(str(R.string.mess_confirm_password_invalid));
        assertEquals(mapped, count("mapGuestEmail"));

        fillProtect("dung@example.com", "Abcdefgh1", "Abcdefgh1");
        until("protected", () -> shows(str(R.string.mess_protect_account_success, "dung@example.com")));
        tap(str(R.string.button_ok));
        unityLogin();
        // The saved guest, type 5, must now be marked mapped.
        assertTrue(UserInfo.loadUserWithType(5).map);
    }

    @Test
    public void recoverGuestAndForgotPassword() {
        protectedGuest("em@example.com");
        String userId = UserInfo.loadUserWithType(5).userId;
        openLogin();
        tap(str(R.string.screen_login_support));
        tap(str(R.string.title_guest_recovery_account));
        GameHost.type(str(R.string.hint_enter_email), "em@example.com");
        GameHost.type(str(R.string.hint_enter_password), "Wrong1234");
        tap(str(R.string.button_agree));
        // A wrong password is refused with the server's message text.
        alertShows("Wrong password");

        // An unknown email is refused; a known one sends mail, and OK must return to the recovery
        // form, recognised by its password hint.
        tap(str(R.string.button_forgot_password));
        GameHost.type(str(R.string.hint_enter_email), "nobody@example.com");
        tap(str(R.string.button_ok));
        alertShows("This email protects no account");
        GameHost.type(str(R.string.hint_enter_email), "em@example.com");
        tap(str(R.string.button_ok));
        until("mail sent", () -> shows(str(R.string.mess_send_email, "em@example.com")));
        tap(str(R.string.button_ok));
        until("back on recovery", () -> hint(str(R.string.hint_enter_password)));

        GameHost.type(str(R.string.hint_enter_password), "Abcdefgh1");
        tap(str(R.string.button_agree));
        until("recovered", () -> shows(str(R.string.mess_recovert_successfull)));
        tap(str(R.string.button_ok));
        String[] login = unityLogin();
        // Compares the user ids only up to the first dash.
        assertEquals(userId.split("-")[0], login[0].split("-")[0]);
        assertTrue(UserInfo.loadUserWithType(5).map);
    }

    @Test
    public void updateInfoFormSendsTheEmailWhenAsked() {
        // A returning guest without an email gets the update form. A bad email is refused; a good
        // one is sent with updateGuestInfo and saved, yet the account stays unmapped.
        guestLogin();
        openLogin();
        tap(str(R.string.button_play_now));
        until("update form", () -> shows(str(R.string.screen_update_guest)));
        GameHost.type(str(R.string.hint_enter_email), "bad");
        tap(str(R.string.button_ok));
        alertShows(str(R.string.mess_email_invalid));
        GameHost.type(str(R.string.hint_enter_email), "info@example.com");
        tap(str(R.string.button_ok));
        unityLogin();
        assertEquals("info@example.com", last("updateGuestInfo").get("email"));
        assertEquals("info@example.com", UserInfo.loadUserWithType(5).email);
        assertFalse(UserInfo.loadUserWithType(5).map);
    }

    @Test
    public void autoAndDirectLoginThenLogout() {
        guestLogin();
        int refreshed = count("createGameSession/guest");
        // autoLogin and directLogin use the saved type 5 guest and report to listener instead of
        // Unity; each refreshes the guest session once, hence refreshed + 2.
        GTLoginManager.autoLogin(game, listener);
        skipUpdateForm(() -> heard.size() == 1);
        until("auto login", () -> heard.size() == 1);
        assertEquals(5, ((UserInfo) heard.get(0)).type);

        GTLoginManager.directLogin(game, 5, listener);
        skipUpdateForm(() -> heard.size() == 2);
        until("protect prompt", () -> shows(str(R.string.screen_protect)));
        tap(str(R.string.button_play_continue));
        until("direct login", () -> heard.size() == 2);
        assertEquals(refreshed + 2, count("createGameSession/guest"));

        // Logout clears the current user but keeps the saved record.
        SDKService.jniCall("doLogout", "");
        GameHost.settle();
        assertNull(GTSDK.currentUserInfo());
        assertNotNull(UserInfo.loadUserWithType(5));
    }

    @Test
    public void refusedSessionAndTransportFailureReachTheListener() {
        guestLogin();
        UserInfo saved = UserInfo.loadUserWithType(5);
        // An unknown saved userId makes the server refuse; its message is shown in an alert and
        // then passed to onFail.
        saved.userId = "unknown";
        saved.save();
        GTLoginManager.showLogin(game, listener);
        until("login screen", () -> shows(str(R.string.button_play_now)));
        tap(str(R.string.button_play_now));
        alertShows("User not found");
        until("refusal reported", () -> heard.size() == 1);
        assertEquals("User not found", ((Error) heard.get(0)).getMessage());

        // With the saved guest removed and the user URL pointed at port 1 on loopback, the attempt
        // must fail in transport, and the connection error is both shown and passed on.
        Utils.removeModel(UserInfo.keyWithType(5));
        GTLoginManager.showLogin(game, listener);
        until("login screen", () -> shows(str(R.string.button_play_now)));
        Utils.setUserURL("https://127.0.0.1:1");
        tap(str(R.string.button_play_now));
        alertShows(str(R.string.mess_error_connection));
        until("failure reported", () -> heard.size() == 2);
        assertEquals(str(R.string.mess_error_connection), ((Error) heard.get(1)).getMessage());
    }

    @Test
    public void languageFlagReopensLoginInTheChosenLanguage() {
        openLogin();
        // Ok without a tap keeps the preselected language.
        MainActivity first = MainActivity.currentActivity;
        first.findViewById(R.id.btn_language).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("login reopened", () -> MainActivity.currentActivity != null && MainActivity.currentActivity != first
                && shows(str(R.string.button_play_now)));
        assertEquals("en", LocaleHelper.getLanguage(game));
        MainActivity before = MainActivity.currentActivity;
        before.findViewById(R.id.btn_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is expected to be Vietnamese: the reopened screen must use vi in its
        // configuration and show the translated play button.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("login reopened", () -> MainActivity.currentActivity != null && MainActivity.currentActivity != before
                && shows(str(R.string.button_play_now)));
        assertEquals("vi", LocaleHelper.getLanguage(game));
        assertEquals("vi", MainActivity.currentActivity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(shows("Chơi ngay"));
        // The notice server is asked in the chosen language.
        int asked = StubServer.received("Popup.show").size();
        tap("Chơi ngay");
        until("notice asked", () -> StubServer.received("Popup.show").size() > asked);
        assertEquals("vi", StubServer.received("Popup.show").get(asked).get("lang"));
    }

    @Test
    public void savedBootstrapWithoutLocalPushIsReplaced() {
        // Seeds an empty JSON object under BOOTSTRAP before opening login, which must replace it
        // with one containing local_push.
        Utils.saveString("{}", "BOOTSTRAP");
        openLogin();
        assertTrue(Utils.loadString("BOOTSTRAP").contains("local_push"));
    }

    @Test
    public void hubCalledTwiceFromAnotherThreadThenHidden() throws Exception {
        openLogin();
        MainActivity screen = MainActivity.currentActivity;
        // Shows the hub twice and hides it from a non-UI thread; after settling, no hub view may
        // remain, so the second show must not leave an extra hub behind.
        Thread caller = new Thread(() -> {
            screen.showHub();
            screen.showHub();
            screen.hideHub();
        });
        caller.start();
        caller.join();
        GameHost.settle();
        assertNull(screen.findViewById(R.id.hub));
    }

    // ---- steps ----

    private String[] guestLogin() {
        // Returns the onLogin parts so callers can compare user and session ids across logins.
        openLogin();
        tap(str(R.string.button_play_now));
        // A returning guest may get the update form first; it is passed so the login can finish.
        skipUpdateForm(() -> !UnityPlayer.messages.isEmpty());
        return unityLogin();
    }

    /**
     * Leaves the guest mapped to the given email and logged in again.
     */
    private void protectedGuest(String email) {
        guestLogin();
        openProtectForm();
        fillProtect(email, "Abcdefgh1", "Abcdefgh1");
        until("protected", () -> shows(str(R.string.mess_protect_account_success, email)));
        tap(str(R.string.button_ok));
        unityLogin();
    }

    private void openProtectForm() {
        openLogin();
        tap(str(R.string.screen_login_support));
        tap(str(R.string.title_guest_protect_account));
        until("protect form", () -> shows(str(R.string.screen_protect)));
    }

    private void fillProtect(String email, String password, String again) {
        // Fields are found by their hint text; the form's checks answer through the alert shown
        // after the agree tap.
        GameHost.type(str(R.string.hint_enter_email), email);
        GameHost.type(str(R.string.hint_enter_password), password);
        GameHost.type(str(R.string.hint_enter_repassword), again);
        tap(str(R.string.button_agree));
    }

    /** The stand-in server asks a returning guest without contact email for it; the user passes. */
    private void skipUpdateForm(BooleanSupplier reported) {
        // Stops at whichever comes first: the caller's report, the update form or the protect
        // prompt, so a login that shows no form does not time out.
        until("after login", () -> reported.getAsBoolean()
                || shows(str(R.string.screen_update_guest)) || shows(str(R.string.screen_protect)));
        if (shows(str(R.string.screen_update_guest))) {
            tap(str(R.string.button_play_continue));
        }
    }

    private void openLogin() {
        UnityPlayer.messages.clear();
        // Clearing first means a later onLogin check sees only messages from this login.
        SDKService.jniCall("doLogin", "{}");
        until("login screen", () -> shows(str(R.string.button_play_now)));
    }

    /** The Unity onLogin message split into userId, sessionId, type and "0". */
    private String[] unityLogin() {
        until("onLogin", () -> !UnityPlayer.messages.isEmpty());
        // Only the newest message is checked and must be onLogin; its argument is tab-separated.
        String[] message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("onLogin", message[1]);
        return message[2].split("\t");
    }

    /** Taps a login channel and answers the sign-in screen it starts, as its user would: with
     * the account in extras, or RESULT_CANCELED. */
    private void signIn(String channel, String action, int resultCode, String... extras) {
        click(channel);
        // Takes the sign-in activity that the channel button started; its intent is copied as
        // result data, so the request's own extras come back with the account.
        ShadowActivity.IntentForResult started = shadowOf(MainActivity.currentActivity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        Intent data = new Intent(started.intent);
        // Extras are read as key, value pairs, so their count must be even.
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        // Delivers the result straight to the login activity, then settles so its callbacks run.
        MainActivity.currentActivity.onActivityResult(started.requestCode, resultCode, data);
        GameHost.settle();
    }

    private void alertShows(String message) {
        until(message, () -> shows(message));
        // Each alert is dismissed with OK so the flow can go on.
        tap(str(R.string.button_ok));
    }

    private static int count(String action) {
        // Counts the requests the server recorded for one login action.
        return StubServer.received("/api/login/" + action).size();
    }

    private static Map<String, String> last(String action) {
        // Returns the newest request for the action; get throws if none was made.
        List<Map<String, String>> sent = StubServer.received("/api/login/" + action);
        return sent.get(sent.size() - 1);
    }

    private static String str(int id, Object... args) {
        // Resolves strings from the topmost activity so they follow its current language.
        return GameHost.top().getString(id, args);
    }

    private static void until(String what, BooleanSupplier done) {
        // At most 15 settles; the final check runs even when the loop stops early, and its message
        // names what was awaited.
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            GameHost.settle();
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    private static View find(String text) {
        for (View v : GameHost.views()) {
            // Matches the whole text ignoring case, so labels shown in another case still match.
            if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        }
        return null;
    }

    private static boolean shows(String text) {
        return find(text) != null;
    }

    private static boolean hint(String text) {
        for (View v : GameHost.views()) {
            // Unlike shows, this compares the hint exactly, with case.
            if (v instanceof TextView && ((TextView) v).getHint() != null && text.equals(((TextView) v).getHint().toString())) return true;
        }
        return false;
    }

    /** Clicks what shows the text, or its nearest parent that takes clicks. */
    private static void tap(String text) {
        click(text);
        GameHost.settle();
    }

    private static void click(String text) {
        // Uses the first view whose text matches; if neither it nor any ancestor has a click
        // listener, the topmost view in the chain gets the click.
        View v = find(text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
}
