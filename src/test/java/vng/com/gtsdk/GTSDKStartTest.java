/*
 * Robolectric tests of GTSDK start-up against StubServer. Before each test, the shared instance
 * and GameHost's activity list are cleared, a plain activity is built as the game, and INIT is
 * called asking for RECORD_AUDIO. Listener callbacks are recorded in heard as "complete" or "fail
 * code". The tests expect the game id read from settings, the permission screen that INIT starts
 * with its accept and deny paths, and a logged event reaching the server's /sdk/v1.1 endpoint.
 */
package vng.com.gtsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gthost.GameHost;
import gthost.StubServer;
import vng.com.gtsdk.core.PermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GTSDKStartTest {

    /**
     * Callbacks in arrival order; its toString gives strings such as [complete] or [fail N].
     */
    private final List<String> heard = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        StubServer.start();
        // Cleared so each test's INIT starts with no shared instance left from another test.
        GTSDK.shared = null;
        GameHost.activities.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered so GameHost.top and tap can find the game among the activities.
        GameHost.activities.add(game);
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        GTSDK.INIT(game, permissions, new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onFail(int code, String message) {
                heard.add("fail " + code);
            }
        });
    }

    @Test
    public void initReadsSettingsAndCompletesThroughThePermissionScreen() {
        // Accepting on the permission screen must fire onComplete exactly once and leave the game
        // activity on top.
        assertEquals("gt1", GTSDK.shared.gameInfo.gameID);
        GameHost.settle();
        assertTrue(GameHost.top() instanceof PermissionActivity);
        GameHost.tap(game.getString(R.string.button_accept_permission));
        GameHost.settle();
        assertEquals("[complete]", heard.toString());
        assertTrue(GameHost.top() == game);
    }

    @Test
    public void deniedPermissionExplainsAgainThenFails() {
        // Builds the permission screen by hand from the intent INIT started, so its result
        // callback can be driven directly.
        Intent next = shadowOf(game).getNextStartedActivity();
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        String[] asked = {Manifest.permission.RECORD_AUDIO};
        shadowOf(screen.getApplication()).denyPermissions(asked);
        // With the rationale allowed, a denial must show an explanatory dialog instead of failing
        // at once.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        // An interrupted request gives empty results: nothing was granted, so nothing completes.
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, new String[0], new int[0]);
        assertTrue(heard.isEmpty());
        screen.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        GameHost.activities.add(screen);
        GameHost.tap(screen.getString(R.string.button_deny_permission));
        // Only the deny tap in that dialog reports CODE_PERMISSION_DENY, and the screen finishes.
        assertEquals("[fail " + GTSDK.CODE_PERMISSION_DENY + "]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendLogReachesTheDataPipelineSocket() throws Exception {
        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        HashMap<String, String> log = new HashMap<>();
        log.put("EventName", "open_shop");
        GTSDK.sendLog(log);
        // Polls up to 100 times at 50 ms, about 5 s, because the log arrives asynchronously; if it
        // never arrives, sent is null and the next line fails.
        for (int i = 0; i < 100 && find("open_shop") == null; i++) Thread.sleep(50);
        Map<String, String> sent = find("open_shop");
        assertEquals("gt1", sent.get("GameID"));
        assertEquals("Android", sent.get("Platform"));
    }

    /**
     * Returns the first request recorded at /sdk/v1.1 whose EventName matches, or null.
     */
    private static Map<String, String> find(String event) {
        for (Map<String, String> m : StubServer.received("/sdk/v1.1")) {
            if (event.equals(m.get("EventName"))) return m;
        }
        return null;
    }
}
