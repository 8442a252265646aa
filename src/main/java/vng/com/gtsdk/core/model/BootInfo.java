/*
 * Parses the boot configuration JSON into public fields: ban and notice settings, grids of login
 * and support channel names, scheduled local-push entries and a session timer from the "appsflyer"
 * section. The JSON constructor needs "bann" and "notify". The other sections are optional and
 * leave their fields at Java defaults when absent. parseChannels turns flat {name, line, index}
 * entries into rows ordered by line, then by index. Both constructors may read
 * GTSDK.shared.gameInfo, so it must be set before a BootInfo is built.
 */
package vng.com.gtsdk.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;

public class BootInfo {
    public static BootInfo shared;

    public boolean banBanned;
    public String banNotify;
    public String banButton;
    public String banUrl;

    public boolean notifyShow;
    public String notifyMessage;

    public String[][] loginChannels;
    public String isShowSupport;
    public String[][] supportChannels;

    public long updateTimeLocalPush;
    public ArrayList<LocalPush> localPush;
    public int appsflyerTimeSession;

    /**
     * Starts at 3. The server "counter" overrides it. Otherwise the game config value is used,
     * when it is >= 0 in the no-argument constructor or > 0 in the JSON constructor. GameInfo
     * stores -1 when that value is absent.
     */
    public int protectAccountCounter  = 3;

    public BootInfo() {
        if (GTSDK.shared.gameInfo.protectAccountCounter >= 0) {
            this.protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
        }
    }

    public BootInfo(JSONObject json){
        try{
            JSONObject jsonBann = json.getJSONObject("bann");
            // "banned" may be a JSON boolean or a string. toString then parseBoolean accepts true
            // or "true" in any case, and any other value gives false.
            this.banBanned = Boolean.parseBoolean(jsonBann.get("banned").toString());
            this.banNotify = jsonBann.getString("notify");
            this.banButton = jsonBann.getString("button");
            this.banUrl = jsonBann.getString("url");

            if(jsonBann.has("counter")){
                // optString returns a numeric counter as text. A non-numeric counter throws
                // NumberFormatException into the outer catch, and the sections after it are then
                // not parsed.
                this.protectAccountCounter = Integer.parseInt(jsonBann.optString("counter"));
            }else{
                if (GTSDK.shared.gameInfo.protectAccountCounter > 0) {
                    this.protectAccountCounter = GTSDK.shared.gameInfo.protectAccountCounter;
                }
            }

            JSONObject jsonNotify = json.getJSONObject("notify");
            this.notifyShow = jsonNotify.getBoolean("show");
            this.notifyMessage = jsonNotify.getString("notify");

            JSONObject loginChannel = json.optJSONObject("login_channel");

            if (loginChannel != null) {
                JSONArray list = loginChannel.optJSONArray("list");

                // A missing "list" is treated as empty, which gives a zero-row array.
                // loginChannels stays null only when "login_channel" itself is absent.
                if (list == null) {
                    list = new JSONArray();
                }

                loginChannels = parseChannels(list);

                JSONObject support = loginChannel.optJSONObject("support");

                if (support != null) {
                    JSONArray listSuport = support.optJSONArray("list");

                    // "is_show" is required once "support" exists. getString throws if it is
                    // missing, which skips the local push and appsflyer sections.
                    isShowSupport = support.getString("is_show");

                    if (listSuport == null) {
                        listSuport = new JSONArray();
                    }

                    supportChannels = parseChannels(listSuport);
                }
            }

            JSONObject localPushObj = json.optJSONObject("local_push");

            if (localPushObj != null) {
                // If "update_time" is missing, -1 is stored.
                updateTimeLocalPush = localPushObj.optLong("update_time", -1);
                localPush = parseLocalPush(localPushObj.optJSONArray("data"));
            }

            JSONObject appsflyerObject = json.optJSONObject("appsflyer");

            if (appsflyerObject != null) {
                // The timer may arrive as a string inside "appsflyer", e.g. "30" gives 30, while a
                // non-numeric string gives -1. If it is missing or empty, the root-level
                // "appsflyer_time_session" is used, or -1 if that is absent too.
                String appsflyerTimeSession = appsflyerObject.optString("appsflyer_time_session", "");

                if (!TextUtils.isEmpty(appsflyerTimeSession)) {
                    try {
                        this.appsflyerTimeSession = Integer.parseInt(appsflyerTimeSession);
                    }catch (NumberFormatException e){
                        this.appsflyerTimeSession = -1;
                    }
                } else {
                    this.appsflyerTimeSession = json.optInt("appsflyer_time_session", -1);
                }

            } else {
                this.appsflyerTimeSession = -1;
            }

        } catch (Exception e) {
            Utils.throwException(e);
        }
    }

    public String[][] parseChannels(JSONArray list) throws Exception {
        int length = list.length();

        List<JSONObject> array = new ArrayList<>(length);

        for (int i = 0; i < length; i++) {
            array.add(list.getJSONObject(i));
        }

        // Sorts ascending by line, then by index within a line, so that entries of the same line
        // sit next to each other for the grouping pass below.
        Collections.sort(array, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject obj1, JSONObject obj2) {
                try {
                    int line1 = obj1.getInt("line");
                    int line2 = obj2.getInt("line");

                    if (line1 < line2) {
                        return -1;
                    }

                    if (line1 == line2) {
                        int index1 = obj1.getInt("index");
                        int index2 = obj2.getInt("index");

                        return index1 < index2 ? -1 : 1;
                    }

                    return 1;
                } catch (Exception e) {
                    Utils.throwException(e);
                }

                return 0;
            }
        });

        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        int line = -1;
        ArrayList<String> currentRow = null;

        for (int i = 0; i < length; i++) {
            JSONObject obj = array.get(i);

            int channelLine = obj.getInt("line");

            // A new row starts each time the line value differs from the previous sorted entry, so
            // each distinct line produces exactly one row.
            if (line != channelLine) {
                if (currentRow != null) {
                    rows.add(currentRow);
                }

                currentRow = new ArrayList<>();
                line = channelLine;
            }

            currentRow.add(obj.get("name").toString());
        }

        // Adds the last open row. For an empty list, currentRow stays null and the result is a
        // zero-length array.
        if (currentRow != null) {
            rows.add(currentRow);
        }

        String[][] channels = new String[rows.size()][];

        int i = 0;

        for (ArrayList<String> row : rows) {
            // toArray fills the exactly sized array in place and returns it.
            channels[i] = new String[row.size()];
            channels[i] = row.toArray(channels[i]);
            i++;
        }

        return channels;
    }

    /**
     * A null list gives an empty list, not null. A missing "content" becomes "", and a missing
     * "timer" becomes -1.
     */
    public ArrayList<LocalPush> parseLocalPush(JSONArray list) throws Exception {
        ArrayList<LocalPush> localPushList = new ArrayList<>();

        if (list != null) {
            int length = list.length();

            for (int i = 0; i < length; i++) {
                JSONObject obj = list.getJSONObject(i);
                LocalPush localPush = new LocalPush();
                localPush.content = obj.optString("content");
                localPush.timer = obj.optLong("timer", -1);
                localPushList.add(localPush);
            }
        }

        return localPushList;
    }

    public static class LocalPush {
        public String content;
        public long timer;

        public LocalPush() {
        }

        public LocalPush(String content, long timer) {
            this.content = content;
            this.timer = timer;
        }
    }


}
