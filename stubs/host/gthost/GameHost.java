// The host's part of the start: runs the game's stand-in activity under Robolectric, the way a
// device would, and plays a calls file against it. Run: mvn -q test -Dtest=GameHost -Dcalls=FILE
// Each line of FILE is one of
//   name<TAB>json          SDKService.jniCall(name, json)
//   tap<TAB>text           taps the view, dialog button or list row showing that text, or the
//                          image whose content description it is
//   type<TAB>hint<TAB>value types value into the field with that hint
//   answer<TAB>json        answers the sign-in screen last started (Facebook, Google, LINE) as
//                          the user would: with the account in json ({"id":..,"name":..}), or
//                          cancelled when json is empty
// After each line it prints the texts on the top screen. Unity's messages are printed by the
// UnityPlayer stand-in. When the game's activity has finished (the game has quit), the start ends
// there.
package gthost;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.FakeBillingService;
import com.unity3d.player.UnityPlayer;
import com.wanmei.pwim.UnityPlayerActivity;
import com.wm.shh.zx.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /** The Google Play billing stand-in the host binds. */
    public static FakeBillingService.Binder billing;

    /** Every activity brought up, the newest last. */
    public static final List<Activity> activities = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        Activity game = start();
        show("start");
        if (calls == null) return;
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] part = line.split("\t");
            if (part[0].equals("tap")) {
                tap(part[1]);
            } else if (part[0].equals("type")) {
                type(part[1], part[2]);
            } else if (part[0].equals("answer")) {
                answer(part.length > 1 ? new org.json.JSONObject(part[1]) : null);
            } else {
                SDKService.jniCall(part[0], part.length > 1 ? part[1] : "");
            }
            settle();
            if (!activities.contains(game)) {
                System.out.println("[host] the game has quit after " + line);
                return;
            }
            show(line);
        }
    }

    /** Starts the stand-in server and the game's activity, and grants the permission screen. */
    public static Activity start() {
        StubServer.start();
        // A new process: the SDK's statics start empty.
        GTSDK.shared = null;
        MainActivity.currentActivity = null;
        BaseLoginViewController.s_loginChannels = null;
        BootInfo.shared = null;
        ExtManager.shared = new ExtManager();
        UnityPlayer.messages.clear();
        activities.clear();
        controllers.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        billing = new FakeBillingService.Binder(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", FakeBillingService.class.getName()), billing);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activities.add(game.get());
        controllers.put(game.get(), game);
        settle();
        tap(top().getString(R.string.button_accept_permission));
        settle();
        return game.get();
    }

    /** Runs the main looper until the app is idle, bringing up what it starts and answering
     * permission requests and finished activities' results, as Android would. */
    public static void settle() {
        for (int round = 0; round < 200; round++) {
            boolean moved = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Activity a : new ArrayList<>(activities)) {
                ShadowActivity sa = shadowOf(a);
                ShadowActivity.PermissionsRequest request = sa.getLastRequestedPermission();
                if (request != null && answered.put(a, request) != request) {
                    int[] granted = new int[request.requestedPermissions.length];
                    shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
                    for (int i = 0; i < granted.length; i++) granted[i] = PackageManager.PERMISSION_GRANTED;
                    a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                    moved = true;
                }
                // Started activities are queued app-wide; the top screen started them.
                Intent next = sa.getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    bringUp(top(), next);
                    moved = true;
                } else if (next != null && sa.peekNextStartedActivityForResult() != null) {
                    signIn = new Object[]{top(), sa.getNextStartedActivityForResult()};
                }
                if (a.isFinishing() && activities.remove(a)) {
                    ActivityController<? extends Activity> controller = controllers.remove(a);
                    if (controller != null) controller.pause().stop().destroy();
                    deliverResult(a);
                    moved = true;
                }
            }
            if (!moved) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (round > 20) return;
            }
        }
    }

    private static void bringUp(Activity from, Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity started = controller.get();
            controllers.put(started, controller);
            activities.add(started);
            callers.put(started, from);
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no activity " + intent.getComponent());
        }
    }

    private static final java.util.Map<Activity, Activity> callers = new java.util.HashMap<>();
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();
    private static final java.util.Map<Activity, Object> answered = new java.util.HashMap<>();

    /** A screen of another app started for result: {caller, IntentForResult}. */
    private static Object[] signIn;

    /** Answers the sign-in screen last started, with the account's fields as extras. */
    public static void answer(org.json.JSONObject account) throws org.json.JSONException {
        if (signIn == null) {
            System.out.println("[host] no sign-in screen is open");
            return;
        }
        ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) signIn[1];
        Intent data = new Intent(request.intent);
        for (java.util.Iterator<String> keys = account == null ? java.util.Collections.<String>emptyIterator() : account.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putExtra(key, account.getString(key));
        }
        shadowOf((Activity) signIn[0]).receiveResult(request.intent,
                account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        signIn = null;
    }

    private static void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isFinishing()) return;
        ShadowActivity sf = shadowOf(finished);
        ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
        if (forResult != null) {
            shadowOf(caller).receiveResult(forResult.intent, sf.getResultCode(), sf.getResultIntent());
        }
    }

    public static Activity top() {
        return activities.get(activities.size() - 1);
    }

    private static List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        if (roots.isEmpty() && !activities.isEmpty()) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The visible views of the top dialog, or of the top screen when no dialog shows. */
    public static List<View> views() {
        List<View> out = new ArrayList<>();
        List<View> roots = roots();
        collect(roots.get(roots.size() - 1), out);
        return out;
    }

    /** Taps the view, dialog button or list row showing the text, or the view described by it. */
    public static void tap(String text) {
        for (View v : views()) {
            if (text.equalsIgnoreCase(v instanceof TextView ? ((TextView) v).getText().toString() : null)
                    || text.equalsIgnoreCase(v.getContentDescription() == null ? null : v.getContentDescription().toString())) {
                // The click listener may sit on a parent that holds the text; a list row is
                // picked through its list's item click.
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int position = list.getPositionForView(v);
                        list.performItemClick(v, position, list.getItemIdAtPosition(position));
                        return;
                    }
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        System.out.println("[host] nothing shows \"" + text + "\"");
    }

    /** Types into the field with the hint. */
    public static void type(String hint, String value) {
        for (View v : views()) {
            if (v instanceof EditText && ((EditText) v).getHint() != null
                    && hint.equalsIgnoreCase(((EditText) v).getHint().toString())) {
                ((EditText) v).setText(value);
                return;
            }
        }
        System.out.println("[host] no field with hint \"" + hint + "\"");
    }

    /** Prints the texts on the top screen. */
    public static void show(String step) {
        StringBuilder sb = new StringBuilder("[screen after " + step + "] " + top().getClass().getSimpleName() + ":");
        for (View v : views()) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" | ").append(((TextView) v).getText());
            }
        }
        System.out.println(sb);
    }
}
