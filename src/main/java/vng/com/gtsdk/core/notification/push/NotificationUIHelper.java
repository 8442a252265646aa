/*
 * Builds and posts one notification from a title and message. Optional icons, a custom tap intent
 * and an ID are set through chainable setters before show(). show() picks a tap target, loads the
 * icons, creates the notification channel on Android O and later, and posts through
 * NotificationManager. Any exception inside it is caught and logged as a warning, so failures
 * never reach the caller.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class NotificationUIHelper {
    private final static String TAG = "NotificationUIHelper";

    private String mMessage;
    private String mTitle;
    /**
     * -1 marks an icon as unset, and show() then substitutes default icons.
     */
    private int mSmallIcon = -1;
    private int mLargeIcon = -1;
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;
    /**
     * The ID is static, so setNotificationId changes it for every instance. Notifications posted
     * with the same ID replace one another, so by default each new push replaces the previous one.
     */
    private static int NOTIFICATION_ID = 100;

    public NotificationUIHelper(String title, String message) {
        this.mTitle = title;
        this.mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent notificationIntent) {
        mNotificationIntent = notificationIntent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean bigText) {
        mBigText = bigText;
        return this;
    }

    public NotificationUIHelper setNotificationId(int notificationId) {
        NOTIFICATION_ID = notificationId;
        return this;
    }

    public void show(Context context) {
        try {
            // Empty messages and the literal "null", in any case, are dropped without posting
            // anything.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) {
                return;
            }

            Intent intent;
            // With no current activity from Utils, the app's launch intent is used; otherwise that
            // activity's class is reopened. The flags bring an existing instance to the front
            // instead of stacking a new one.
            if (Utils.getActivity() == null) {
                String packageName = context.getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(context, Utils.getActivity().getClass());
            }

            // A null launch intent aborts the notification, even when a custom intent was supplied
            // through setNotificationIntent.
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                return;
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            PendingIntent pendingIntent;
            if (mNotificationIntent == null) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent each time
                // and replaces its extras with those of the latest intent.
                pendingIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0,
                        mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Bitmap icon = null;

            // Without setLargeIcon, the large icon comes from the app icon. If that is not a
            // BitmapDrawable, the ClassCastException is swallowed and gt_ic_vng is used instead.
            if (mLargeIcon == -1) {
                try {
                    icon = ((BitmapDrawable) context.getApplicationInfo().loadIcon(context.getPackageManager())).getBitmap();
                } catch (Exception ex) {
                }

                if (icon == null) {
                    icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gt_ic_vng);
                }
            } else {
                icon = BitmapFactory.decodeResource(context.getResources(), mLargeIcon);
            }

            final NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifier == null) {
                return;
            }

            // The same channel ID is used on every call. On O and later, creating it again does
            // not make a duplicate, and the channel takes the current title as its name and the
            // message as its description.
            String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);

            //Push device O
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = mTitle;
                String Description = mMessage;
                // IMPORTANCE_HIGH lets the notification make a sound and appear as a heads-up
                // notification on O and later.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription(Description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                notifier.createNotificationChannel(mChannel);
            }

            // The small icon is gt_ic_vng unless setSmallIcon stored another.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(mSmallIcon == -1 ? R.drawable.gt_ic_vng : mSmallIcon)
                    .setLargeIcon(icon)
                    .setSound(defaultSoundUri)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(mMessage)
                    .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                    .setContentTitle(mTitle)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            Notification notification = builder.build();
            notifier.notify(NOTIFICATION_ID, notification);
        } catch (Exception ex) {
            Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + ex.getMessage());
        }
    }
}
