package vng.com.gtsdk.core.analytic;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.socket.GTSocketManager;

/**
 * Game events for the data pipeline: each one goes as one message on the Firebase log socket,
 * the event's parameters with its name under "EventName".
 */
public class GTAnalytics {

    /**
     * The activity is not needed: the socket log takes its context from Utils.
     */
    public static GTAnalytics sendEvent(Activity activity) {
        return new GTAnalytics();
    }

    public void login(Bundle params) {
        send("login", params);
    }

    public void joinGroup(Bundle params) {
        send("join_group", params);
    }

    public void tutorialBegin(Bundle params) {
        send("tutorial_begin", params);
    }

    public void tutorialComplete(Bundle params) {
        send("tutorial_complete", params);
    }

    public void levelUp(Bundle params) {
        send("level_up", params);
    }

    private void send(String eventName, Bundle params) {
        JSONObject log = Utils.convertBundleToJson(params);
        try {
            log.put("EventName", eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GTSocketManager.getInstance().sendLogDPFIREBASE(log);
    }
}
