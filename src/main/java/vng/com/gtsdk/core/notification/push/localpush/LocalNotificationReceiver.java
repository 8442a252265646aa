/*
 * Shows scheduled local notifications and restores their alarms after a reboot. On boot-completed
 * it re-registers each stored alarm through Utils.setAlarmManager. For any other broadcast it
 * reads the content and timer extras and displays a notification only when the current hour and
 * minute match the scheduled time. A rotating notification id is kept in preferences under
 * NUMBER_NOTIFY.
 */
package vng.com.gtsdk.core.notification.push.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.notification.push.NotificationUIHelper;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private String NUMBER_NOTIFY = "Number_Notify";
    private int MAX_NOTIFY = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The id list and the content list are read in parallel, so the id at index i must
            // belong to the content at index i.
            List<Integer> listAlarm = Utils.loadListAlarmID(context);
            ArrayList<BootInfo.LocalPush> alarmContent = Utils.loadAlarmContent(context);

            for (int i = 0; i < alarmContent.size(); i++) {
                Utils.setAlarmManager(context, alarmContent.get(i).content, alarmContent.get(i).timer, listAlarm.get(i));
            }
        }
        else {
            Bundle b = intent.getExtras();
            if (b == null) return;

            String content = b.getString("content");
            long timer = b.getLong("timer");
            // A broadcast without extras or with empty content shows nothing.
            if (TextUtils.isEmpty(content)) return;

            long now = System.currentTimeMillis();

            int hour_now = Utils.getDateTime(now).get(java.util.Calendar.HOUR_OF_DAY);
            int min_now = Utils.getDateTime(now).get(java.util.Calendar.MINUTE);

            int hour_timer = Utils.getDateTime(timer).get(java.util.Calendar.HOUR_OF_DAY);
            int min_timer = Utils.getDateTime(timer).get(java.util.Calendar.MINUTE);

            // Only hour and minute are compared, not the date, so an alarm delivered in a later
            // minute is dropped without a notification.
            if (hour_now != hour_timer || min_now != min_timer) return;

            String appName = GameInfo.getAppName(context);
            int notifyId = Utils.loadInt(context, NUMBER_NOTIFY);
            // Example: a stored 1000 becomes 1001, and a stored 1001 wraps to 1.
            notifyId = notifyId > MAX_NOTIFY ? 1 : notifyId + 1;

            Utils.saveInt(context, notifyId, NUMBER_NOTIFY);

            new NotificationUIHelper(appName, content).setNotificationId(notifyId).show(context);
        }
    }
}
