/*
 * Handles push messages that arrive as a parcelled RemoteMessage extra under FCM_REMOTE_MSG. They
 * are queued through enqueueWork and processed off the main thread in onHandleWork. A data payload
 * with a non-empty message takes priority, and otherwise the notification payload's body is used.
 * Both paths end in sendNotification, which falls back to the app name for missing titles and
 * hands the text to NotificationUIHelper.
 */
package vng.com.gtsdk.core.notification.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.GameInfo;

public class GTNotificationJobIntentService extends JobIntentService {

    private static final String TAG = "GTNotificationJobIntent";

    public static String FCM_REMOTE_MSG = "fcm.remote.msg";

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs the same job ID for all work enqueued to this class, so JOB_ID
        // must stay constant.
        enqueueWork(context, GTNotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d("GTSDK", "onHandleWork() called with: intent = [" + intent + "]");
        RemoteMessage remoteMessage = intent.getParcelableExtra(FCM_REMOTE_MSG);
        handlePushMessage(remoteMessage);
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;

        Log.d("GTSDK", "From: " + remoteMessage.getFrom());

        String message = null;
        String title = null;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("GTSDK", "Message data payload: " + remoteMessage.getData());

            message = remoteMessage.getData().get("message");
            title = remoteMessage.getData().get("title");
            if(TextUtils.isEmpty(title)){
                title = GameInfo.getAppName(getApplicationContext());
            }

            // An empty or missing data message falls through to the notification payload check
            // instead of returning.
            if (!TextUtils.isEmpty(message)) {
                sendNotification(title, message);
                return;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("GTSDK", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            message = remoteMessage.getNotification().getBody();
            if(message == null){
                return;
            }

            // The notification payload's own title is not used. Passing null here makes
            // sendNotification substitute the app name.
            title = null;
            sendNotification(title,message);
        }
    }

    private void sendNotification(String title, @NonNull String message) {
        // A literal "null" title, in any case, is also replaced.
        if(TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)){
            title = GameInfo.getAppName(getApplicationContext());
        }

        try {
            // A message equal to "null", in any case, is printed rather than shown. Any exception
            // from building the notification is caught and only printed.
            if (!message.equalsIgnoreCase("null")) {

                NotificationUIHelper uiHelper = new NotificationUIHelper(title, message);
                uiHelper.show(getApplicationContext());
            } else {
                System.out.println("Push Notification Value: " + message);
            }
        } catch (Exception e) {
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }
}
