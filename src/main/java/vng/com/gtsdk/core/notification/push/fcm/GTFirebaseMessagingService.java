/*
 * Receives Firebase Cloud Messaging events. Each incoming push message is wrapped in an intent
 * addressed to GTNotificationJobIntentService in this app's package and queued as work for that
 * service. Each refreshed registration token is logged, stored locally through Utils and passed to
 * AppsFlyer as the uninstall-tracking token.
 */
package vng.com.gtsdk.core.notification.push.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.notification.push.GTNotificationJobIntentService;

public class GTFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ComponentName serviceName = new ComponentName(
                this.getApplication().getPackageName(),
                GTNotificationJobIntentService.class.getName());

        Intent intent = new Intent();
        intent.setComponent(serviceName);
        // The whole RemoteMessage travels as a parcelable extra under FCM_REMOTE_MSG, so the job
        // service must read it back with that same key.
        intent.putExtra(GTNotificationJobIntentService.FCM_REMOTE_MSG, remoteMessage);

        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        Log.d("GTSDK", "Device Token: " + s);

        // The token is saved before it is reported to AppsFlyer, so the local copy is stored even
        // if that call fails.
        Utils.saveDeviceToken(getApplicationContext(), s);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), s);
    }
}
