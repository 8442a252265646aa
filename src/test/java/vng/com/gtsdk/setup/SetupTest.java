/*
 * Robolectric tests of the SDK's start-up as the game would see it. Each test calls
 * GameHost.start, which resets the SDK's statics, launches the game activity and starts the
 * StubServer. The tests then cover four things: carrying logins saved in the old preference store
 * into the new one, analytics reaching the data-pipeline socket, the sockets following the
 * process's foreground and background, and reading the log setting. StubServer starts once per JVM
 * and keeps every message it records, so tests tag their messages with System.nanoTime() to pick
 * out only their own.
 */
package vng.com.gtsdk.setup;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wm.shh.zx.SDKService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import gthost.GameHost;
import gthost.StubServer;
import okhttp3.WebSocket;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.socket.GTSocketManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * Each test is a fresh app process on a device on Wi-Fi: the SDK's process-wide state starts
     * empty.
     */
    @Before
    public void newProcess() {
        // ProcessLifecycleOwner.get() is one shared instance, so an observer registered by an
        // earlier test's GTSDK would otherwise also receive this test's ON_START and ON_STOP
        // events.
        if (GTSDK.gtLifecycleListener != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(GTSDK.gtLifecycleListener);
        }
    }

    @Test
    public void startMigratesLoginsSavedByPreviousSdkOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(app);
        // The newer store is a separate named preferences file; where both stores hold the same
        // key, the test expects the newer value to win.
        SharedPreferences newer = app.getSharedPreferences("seaNewLogin", Context.MODE_PRIVATE);
        old.edit()
                .putString("FB_VN", "{\"UserID\":\"200001-gt1\",\"SessionID\":\"s-fb\",\"SocialID\":\"fb-9\","
                        + "\"isMapping\":1,\"profileName\":\"Fay\",\"OauthCode\":\"oc-fb\"}")
                .putString("GG_VN", "{\"UserID\":\"200002-gt1\",\"SessionID\":\"s-gg-old\"}")
                .putString("GU_VN", "1")
                .putString("ZM_VN", "{\"UserID\":\"200004-gt1\"}")
                .commit();
        newer.edit()
                .putString("country_login", "vn")
                .putInt("counter_guest_login", 2)
                .putString("GG_VN", "{\"UserID\":\"200002-gt1\",\"SessionID\":\"s-gg\",\"userIDLine\":\"ln-2\"}")
                .commit();

        // Starting the game runs the migration, so everything below reads the migrated data.
        Activity game = GameHost.start();

        // Type 1 is read from the FB_VN entry. The expected fields map UserID, SessionID,
        // SocialID, profileName and OauthCode, and isMapping 1 becomes map true.
        UserInfo facebook = UserInfo.loadUserWithType(1);
        assertEquals("200001-gt1", facebook.userId);
        assertEquals("s-fb", facebook.sessionId);
        assertEquals("fb-9", facebook.socialId);
        assertEquals("Fay", facebook.displayName);
        assertEquals("oc-fb", facebook.oauthen);
        assertTrue(facebook.map);
        // The newer file's Google login wins; without SocialID the Line user id stands in.
        UserInfo google = UserInfo.loadUserWithType(3);
        assertEquals("s-gg", google.sessionId);
        assertEquals("ln-2", google.socialId);
        assertNull(UserInfo.loadUserWithType(5));   // "1" is a marker, not a login
        assertNull(UserInfo.loadUserWithType(4));   // no SessionID
        // The guest counter carries over unchanged, and country_login becomes the country of the
        // IPInfo stored under RESPONSEIP.
        assertEquals(2, Utils.loadInt("counter_guest_login"));
        assertEquals("vn", ((IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class)).country);

        // The old FB_VN entry is changed and START is run again. The session must stay "s-fb",
        // which proves the migration runs only once.
        old.edit().putString("FB_VN", "{\"UserID\":\"200001-gt1\",\"SessionID\":\"s-later\"}").commit();
        VersionControl.START(game);
        assertEquals("s-fb", UserInfo.loadUserWithType(1).sessionId);
    }

    @Test
    public void analyticsEventReachesFirebaseLogSocket() throws Exception {
        GameHost.start();
        // The level value is unique per run because StubServer's received lists keep messages from
        // every earlier test in the JVM.
        String level = "lv-" + System.nanoTime();

        SDKService.jniCall("SendGTAnalyticsEvent", "{\"Type\":\"LevelUp\",\"level\":\"" + level + "\"}");
        GameHost.settle();

        // The analytics event's Type "LevelUp" must arrive on the Google socket path as EventName
        // "level_up", tagged with the game id "gt1".
        Map<String, String> event = awaitMessage("/sdk-google/v1.1", "level", level);
        assertEquals("level_up", event.get("EventName"));
        assertEquals("gt1", event.get("GameID"));
    }

    @Test
    public void socketsCloseInBackgroundAndReopenInForeground() throws Exception {
        Activity game = GameHost.start();
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // A lighter re-setup replaces the observer rather than adding a second one.
        int observers = process.getObserverCount();
        GTSDK.shared.reInitMember(game);
        assertEquals(observers, process.getObserverCount());

        // Coming to the foreground with the sockets open opens no second pair.
        GTSocketManager opened = GTSocketManager.instance;
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertSame(opened, GTSocketManager.instance);

        final AtomicInteger stops = new AtomicInteger();
        // The live manager is swapped for a subclass that counts calls to stop(), so the test can
        // prove ON_STOP reaches whichever instance is current.
        GTSocketManager.instance = new GTSocketManager() {
            @Override
            public void stop() {
                stops.incrementAndGet();
                super.stop();
            }
        };
        GTSocketManager running = GTSocketManager.instance;
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertTrue(stops.get() > 0);

        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Returning to the foreground after a stop must build a new manager. The log sent next
        // proves the new socket actually reaches the server.
        assertNotSame(running, GTSocketManager.instance);
        String mark = "mark-" + System.nanoTime();
        HashMap<String, String> log = new HashMap<>();
        log.put("mark", mark);
        GTSDK.sendLog(log);
        assertNotNull(awaitMessage("/sdk/v1.1", "mark", mark));
    }

    @Test
    public void logsSentBeforeTheServerAnswersKeepOneSocket() throws Exception {
        GameHost.start();
        // Sockets already open are snapshotted first, so only sockets opened by the burst below
        // are counted.
        Set<WebSocket> before = StubServer.openSockets("/sdk/v1.1");
        // With the socket stopped, the three sends all happen before the server's first timestamp
        // message arrives.
        GTSocketManager.getInstance().stop();
        String mark = "burst-" + System.nanoTime();
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> log = new HashMap<>();
            log.put("mark", mark + i);
            GTSDK.sendLog(log);
        }
        for (int i = 0; i < 3; i++) awaitMessage("/sdk/v1.1", "mark", mark + i);
        // Each send before the server's first message reconnects; the replaced sockets close.
        Set<WebSocket> added;
        // Replaced sockets leave StubServer's open set only once it sees their close, which
        // happens asynchronously. The loop polls up to 60 times, 50 ms apart (about 3 s), for
        // exactly one new socket.
        int tries = 0;
        do {
            Thread.sleep(50);
            added = StubServer.openSockets("/sdk/v1.1");
            added.removeAll(before);
        } while (added.size() != 1 && ++tries < 60);
        assertEquals(1, added.size());
    }

    @Test
    public void nonNumericLogSettingLeavesLoggingOff() {
        Activity game = GameHost.start();
        // The meta-data value is set to the non-numeric string "on", which must leave release
        // logging off.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("vng.gtsdk.VNGLog", "on");
        assertFalse(Log.getConfigRelease());
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s), and returns the first recorded message on
     * the path whose key equals the value. If none arrives, it throws AssertionError so the test
     * fails.
     */
    private static Map<String, String> awaitMessage(String path, String key, String value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, String>> messages = StubServer.received(path);
            for (Map<String, String> message : messages) {
                if (value.equals(message.get(key))) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message with " + key + "=" + value + " on " + path);
    }
}
