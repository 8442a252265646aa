/*
 * Drives the SDK's page, event button and push notice entry points on Robolectric, with each test
 * starting from a fresh game activity returned by GameHost.start. A test calls a public GTSDK or
 * GTLoginManager entry and lets GameHost.settle run the queued work. It then reads the result from
 * the WebView in MainActivity.currentActivity, the game's content view, the alarm manager or the
 * notification manager. Listener callbacks and login results go into the shared heard list, which
 * tests compare whole and clear between steps. Each opened page must be closed through closePage,
 * so the finished MainActivity is destroyed before the next page opens.
 */
package vng.com.gtsdk.pages;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import gthost.GameHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import androidx.test.platform.app.InstrumentationRegistry;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;
import vng.com.gtsdk.core.notification.push.fcm.GTFirebaseMessagingService;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;
import vng.com.gtsdk.core.view.eventbutton.ExpandableSelector;
import vng.com.gtsdk.core.webpage.ShowPageListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pages, event button and push notices, each run from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {
    private Activity game;
    /**
     * Holds every callback in arrival order; tests compare the whole list, so one unexpected
     * callback fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private final Listener listener = new Listener();

    /**
     * One object answers all three listener interfaces with a single onComplete and onError pair,
     * so every page test can share it; completion is logged as "complete" and an error as its
     * message.
     */
    private class Listener implements ShowPageListener, CustomerSupportListener, UserNotificationListener {
        @Override
        public void onComplete() {
            heard.add("complete");
        }

        @Override
        public void onError(Error error) {
            heard.add(error.getMessage());
        }
    }

    @Before
    public void start() {
        // Hides the EventButton singleton, whose state lasts across tests, before the new game
        // activity is started.
        EventButton.getInstance().hide();
        game = GameHost.start();
    }

    // ---- pages ----

    @Test
    public void webPageOpensTheUrlAndCloseCompletes() {
        // The web view is expected to load exactly this string, unchanged.
        String url = Utils.getRootURL() + "/?do=Event.page&id=7";
        GTSDK.showPage(game, url, listener);
        // Runs the posted work so the page activity exists and has loaded before the URL is read.
        GameHost.settle();
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());

        closePage();
        assertEquals(Arrays.asList("complete"), heard);
    }

    @Test
    public void customerSupportNeedsLoginThenOpensSignedPage() throws Exception {
        // The content holds an ampersand and a hash, so the content check below shows the value
        // survives URL encoding and splitQuery intact.
        CustomerSupportInfo info = new CustomerSupportInfo("Hero", "10", "Wolves", "Lost item & #2", "s1");
        GTSDK.showCustomerSuppport(game, info, listener);
        GameHost.settle();
        // Without a logged-in user, the call reports the login-first message through onError and
        // opens no page, so MainActivity.currentActivity stays null.
        assertEquals(Arrays.asList(game.getString(R.string.mess_login_first)), heard);
        assertNull(MainActivity.currentActivity);
        heard.clear();

        UserInfo user = login();
        GTSDK.showCustomerSuppport(game, info, listener);
        GameHost.settle();
        String url = shadowOf(webView()).getLastLoadedUrl();
        // Support opens on the Cskh.show action; the checks below read its query parameters.
        assertTrue(url, url.startsWith(Utils.getRootURL() + "/?do=Cskh.show&"));
        Map<String, String> p = Utils.splitQuery(url);
        // accType is "GU_" followed by the configured country code, e.g. code "US" gives "GU_US".
        String accType = "GU_" + GTSDK.shared.gameInfo.country.code;
        assertEquals(user.userId, p.get("userId"));
        assertEquals(accType, p.get("accType"));
        assertEquals("Hero", p.get("rolename"));
        assertEquals("Lost item & #2", p.get("content"));
        assertEquals("s1", p.get("serverid"));
        // Uses the ts value the page itself sent, so the signature check does not depend on the
        // test's clock.
        assertEquals(nH.decodeAll(new String[]{user.userId, accType, p.get("ts")}), p.get("sig"));

        closePage();
        assertEquals(Arrays.asList("complete"), heard);
    }

    @Test
    public void gameNewsNeedsLoginThenOpensSignedPage() throws Exception {
        UserNotificationInfo info = new UserNotificationInfo("Hero", "10", "Wolves", "s1", "r9");
        GTSDK.showUserNotification(game, info, listener);
        GameHost.settle();
        assertEquals(Arrays.asList(game.getString(R.string.mess_login_first)), heard);
        assertNull(MainActivity.currentActivity);
        heard.clear();

        UserInfo user = login();
        GTSDK.showUserNotification(game, info, listener);
        GameHost.settle();
        String url = shadowOf(webView()).getLastLoadedUrl();
        // Game news opens on WebView.show; unlike support, it also passes the role id r9 as
        // roleID.
        assertTrue(url, url.startsWith(Utils.getRootURL() + "/?do=WebView.show&"));
        Map<String, String> p = Utils.splitQuery(url);
        GameInfo gameInfo = GTSDK.shared.gameInfo;
        String accType = "GU_" + gameInfo.country.code;
        assertEquals(user.userId, p.get("userId"));
        assertEquals("Hero", p.get("rolename"));
        assertEquals("r9", p.get("roleID"));
        // Each part is closed by '#' and the game id is also opened by one, e.g. "#" + id + "#",
        // "Hero#", "10#"; the secret key comes last with no separator, and the order must match
        // what the SDK builds.
        String sig = nH.decodeAll(new String[]{"#" + gameInfo.gameID + "#", "Hero#", "10#", "Wolves#", "s1#",
                user.userId + "#", accType + "#", gameInfo.country.code + "#", "r9#", gameInfo.secrectKey});
        assertEquals(sig, p.get("sig"));

        closePage();
        assertEquals(Arrays.asList("complete"), heard);
    }

    // ---- event button ----

    @Test
    public void eventButtonShowsServerItemsAndItemOpensItsPage() {
        // Before any login there is no known user, so no selector is added to the game's content
        // view.
        GTLoginManager.showEventButton(game, EEventButtonPosition.BOTTOM_RIGHT);
        GameHost.settle();
        assertNull("no button without a known user", selector());

        login();
        GTLoginManager.showEventButton(game, EEventButtonPosition.BOTTOM_RIGHT);
        GameHost.settle();
        ExpandableSelector selector = selector();
        assertNotNull(selector);
        // the toggle and the two items the server shows (the ended event is left out)
        assertEquals(3, selector.getChildCount());
        // entry counts from the toggle, so index 0 is the toggle.
        View toggle = entry(selector, 0);
        // BOTTOM_RIGHT becomes BOTTOM | RIGHT gravity in the toggle's FrameLayout params.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) toggle.getLayoutParams()).gravity);
        // Items start invisible until the toggle expands the selector.
        assertEquals(View.INVISIBLE, entry(selector, 1).getVisibility());

        toggle.performClick();
        assertTrue(selector.isExpanded());
        assertEquals(View.VISIBLE, entry(selector, 1).getVisibility());
        assertEquals(View.VISIBLE, entry(selector, 2).getVisibility());

        // Entry 1 is the first shown server item; the page loads its Event.page link with id 1.
        entry(selector, 1).performClick();
        GameHost.settle();
        assertEquals(Utils.getRootURL() + "/?do=Event.page&id=1", shadowOf(webView()).getLastLoadedUrl());
        closePage();

        // Hiding detaches the selector, so the content view no longer holds one.
        GTLoginManager.hideEventButton();
        assertNull(selector.getParent());
        assertNull(selector());
    }

    @Test
    public void eventButtonKeepsShownItemsInIndexOrderAndSupportEntryOpensSupport() throws Exception {
        UserInfo user = login();
        // Items are out of index order; one is hidden by show "false", one has an empty link and
        // timeStamp "-1", and show "TRUE" in upper case still counts as shown.
        ArrayList<EventButtonItem> items = new ArrayList<>(Arrays.asList(
                item("10", "true", "100", "/?do=Event.page&id=10"),
                item("2", "TRUE", "-1", ""),
                item("3", "false", "100", "/?do=Event.page&id=3"),
                item("1", "true", "100", "/?do=Event.page&id=1")));
        // Shows the given items directly instead of those from the server.
        EventButton.getInstance().show(game, EEventButtonPosition.TOP_LEFT, items);
        GameHost.settle();

        // show() changes the passed list itself: it ends with an isFirst item at 0, then indexes
        // "1", "2", "10". The "false" item is gone, and indexes sort as numbers; as strings, "10"
        // would come before "2".
        assertTrue(items.get(0).isFirst);
        List<String> order = new ArrayList<>();
        for (EventButtonItem i : items.subList(1, items.size())) order.add(i.index);
        assertEquals(Arrays.asList("1", "2", "10"), order);
        ExpandableSelector selector = selector();
        // Four children, one per item left in the list.
        assertEquals(4, selector.getChildCount());

        // Expands first, then clicks entry 2, the item with index "2" and an empty link, which
        // opens customer support for the logged-in user.
        entry(selector, 0).performClick();
        entry(selector, 2).performClick();
        GameHost.settle();
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Utils.getRootURL() + "/?do=Cskh.show&"));
        assertEquals(user.userId, Utils.splitQuery(url).get("userId"));
    }

    // ---- remote push ----

    @Test
    public void remotePushShowsDataPayloadFirstThenNotificationPayload() throws Exception {
        // A data payload's title and message become the notification's title and text.
        deliver(bundle("from", "sender", "title", "Weekend", "message", "Double gold today"));
        assertEquals(Arrays.asList("Weekend", "Double gold today"), lastNotification());

        // An empty data message falls back to the notification body, titled with the app's name.
        deliver(bundle("from", "sender", "message", "", "gcm.notification.body", "Server maintenance at 9"));
        assertEquals(Arrays.asList(GameInfo.getAppName(game), "Server maintenance at 9"), lastNotification());

        // a message that starts the app's process finds no game screen
        Utils.setActivity(null);
        // The same app-name title is expected with no activity set.
        deliver(bundle("from", "sender", "gcm.notification.body", "Your reward is waiting"));
        assertEquals(Arrays.asList(GameInfo.getAppName(game), "Your reward is waiting"), lastNotification());
    }

    @Test
    public void remotePushWithEmptyOrNullMessageShowsNothing() throws Exception {
        // The literal "null" counts as no message, as does an empty string, in both the data and
        // notification fields; none of these three posts anything, even with a title present.
        deliver(bundle("from", "sender", "message", "null", "title", "T"));
        deliver(bundle("from", "sender", "message", ""));
        deliver(bundle("from", "sender", "gcm.notification.body", "null"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void newTokenIsSavedAsDeviceToken() {
        // Mimics the token refresh intent, carrying the new token as the "token" extra.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1");
        Robolectric.buildService(GTFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        assertEquals("fcm-token-1", Utils.loadDeviceToken());
    }

    // ---- local push ----

    @Test
    public void bootstrapLocalPushesBecomeDailyAlarmsAndBootReschedulesThem() {
        // Opening the login screen is what sets the local push alarms; the listener is empty
        // because only the alarms are checked.
        GTLoginManager.showLogin(game, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
            }

            @Override
            public void onFail(Error error) {
            }
        });
        GameHost.settle();
        // the alarms are set through the screen's context; boot reschedules through the app's
        Context screen = Utils.getActivity();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(screen).getScheduledAlarms();
        // Two local pushes give two alarms.
        assertEquals(2, alarms.size());
        List<String> contents = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each alarm repeats daily as RTC_WAKEUP, on the hour at 12:00 or 20:00 local time.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertTrue(at.get(Calendar.HOUR_OF_DAY) == 12 || at.get(Calendar.HOUR_OF_DAY) == 20);
            assertEquals(0, at.get(Calendar.MINUTE));
            // The text to show travels in the PendingIntent's saved intent as the "content" extra.
            contents.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));
        }
        assertTrue(contents.contains("Your daily gift in gt1 is ready!"));

        // a restart drops every alarm; BOOT_COMPLETED sets them again
        AlarmManager manager = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) manager.cancel(alarm.operation);
        assertEquals(0, alarms(screen).getScheduledAlarms().size());
        // The broadcast is only delivered once the main looper runs, hence the idle() call.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> again = alarms(RuntimeEnvironment.getApplication()).getScheduledAlarms();
        assertEquals(2, again.size());
        // The rescheduled alarms keep the same trigger times, in the same order.
        for (int i = 0; i < 2; i++) {
            assertEquals(alarms.get(i).getTriggerAtMs(), again.get(i).getTriggerAtMs());
        }
    }

    @Test
    public void localPushShowsOnlyAtItsMinute() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(500);
        long now = System.currentTimeMillis();
        // Distinct third arguments, 1 and 2; the size check below shows both alarms were kept.
        Utils.setAlarmManager("Lunch gift is waiting", now, 1);
        Utils.setAlarmManager("Later notice", now + 2 * 3600 * 1000L, 2);
        ShadowAlarmManager alarms = alarms(Utils.getActivity());
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Both alarms fire now, but only the one set for the current minute posts a notification;
        // the one two hours ahead posts nothing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertEquals(Arrays.asList(GameInfo.getAppName(game), "Lunch gift is waiting"), lastNotification());
    }

    // ---- helpers ----

    private UserInfo login() {
        // Success logs "login " plus the user id, and the assertion below requires that to be the
        // only callback.
        GTLoginManager.directLogin(game, 5, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                heard.add("login " + userInfo.userId);
            }

            @Override
            public void onFail(Error error) {
                heard.add(error.getMessage());
            }
        });
        GameHost.settle();
        // The login flow can leave a finishing MainActivity; destroying it lets the next page open
        // a fresh one.
        destroyFinished();
        UserInfo user = GTSDK.currentUserInfo();
        assertEquals(Arrays.asList("login " + user.userId), heard);
        heard.clear();
        return user;
    }

    /** Android destroys a finished activity; MainActivity then lets the next page start anew. */
    private static void destroyFinished() {
        MainActivity main = MainActivity.currentActivity;
        if (main != null && main.isFinishing()) {
            // Runs onDestroy through the instrumentation, as the system would after finish().
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        }
    }

    private static WebView webView() {
        // Fails with "page host" when no page activity is open.
        assertNotNull("page host", MainActivity.currentActivity);
        return (WebView) MainActivity.currentActivity.findViewById(R.id.webview);
    }

    private static void closePage() {
        MainActivity page = MainActivity.currentActivity;
        // Clicking the close view must finish the activity, and after settle the listener hears
        // onComplete.
        page.findViewById(R.id.close).performClick();
        GameHost.settle();
        assertTrue(page.isFinishing());
        destroyFinished();
    }

    private ExpandableSelector selector() {
        // Searches only the direct children of the game's content frame, returning null when no
        // selector is attached.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) return (ExpandableSelector) content.getChildAt(i);
        }
        return null;
    }

    /** The selector draws its toggle (entry 0) last, over the entries stacked under it. */
    private static View entry(ExpandableSelector selector, int index) {
        // With 4 children, index 0 maps to child 3 and index 2 maps to child 1.
        return selector.getChildAt(selector.getChildCount() - 1 - index);
    }

    private static EventButtonItem item(String index, String show, String timeStamp, String path) {
        EventButtonItem item = new EventButtonItem();
        item.index = index;
        item.show = show;
        item.timeStamp = timeStamp;
        // An empty path keeps the link empty instead of making it the bare root URL.
        item.link = path.isEmpty() ? "" : Utils.getRootURL() + path;
        item.imageLink = "";
        item.imageReddotLink = "";
        return item;
    }

    private static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        // Reads keys and values in alternation; an odd count leaves the last key without a value
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    /**
     * Delivers a message to the messaging service as the messaging client does, then runs the work
     * it enqueued, as the job scheduler would.
     */
    private void deliver(Bundle message) throws Exception {
        // JobIntentService keeps, per process, the job scheduler of the first app that enqueued
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // Clearing that static map makes each delivery enqueue through this test's scheduler, not
        // one cached by an earlier test.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // Starts the messaging service with the messaging event intent, as the messaging client
        // would.
        Robolectric.buildService(GTFirebaseMessagingService.class, event).create().startCommand(0, 1);
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The message must leave a pending job with id 1000 for GTNotificationJobIntentService;
        // the job is cancelled and its work is run directly below.
        JobInfo job = scheduler.getPendingJob(1000);
        assertEquals(GTNotificationJobIntentService.class.getName(), job.getService().getClassName());
        scheduler.cancel(1000);

        // Wraps the same bundle in a RemoteMessage under FCM_REMOTE_MSG, the extra the service
        // reads.
        Intent work = new Intent().putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG,
                new com.google.firebase.messaging.RemoteMessage(message));
        GTNotificationJobIntentService service = Robolectric.setupService(GTNotificationJobIntentService.class);
        // Reflection calls onHandleWork synchronously, so the notification exists when deliver
        // returns.
        Method handle = GTNotificationJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads every notification posted through the application's NotificationManager.
        return shadowOf(manager).getAllNotifications();
    }

    private static List<String> lastNotification() {
        List<Notification> all = notifications();
        assertFalse("a notification", all.isEmpty());
        // The newest notification is last; String.valueOf turns a missing title or text into
        // "null".
        Notification n = all.get(all.size() - 1);
        return Arrays.asList(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
