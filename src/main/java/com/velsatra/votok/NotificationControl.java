/*
 * Creates notification channels on Android O and later, only when no channel with the given id
 * exists yet. makeChannel consults checkNotificationChannelIsNull, which uses getChannel. Each
 * method swallows every exception and does nothing on older API levels or with a null context.
 */
package com.velsatra.votok;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationControl {

    public static void makeChannel(String channelId, String channelName, String channelDescription, int lightColor, Context context) {
        try {
            // checkNotificationChannelIsNull returns false below API 26, so this check also keeps
            // the channel classes from being touched on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null && checkNotificationChannelIsNull(channelId, context)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription(channelDescription);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(lightColor);
                notificationChannel.enableVibration(true);
                // The vibration pattern waits 100 ms and then vibrates for 200 ms, as Android
                // reads alternating off/on durations.
                notificationChannel.setVibrationPattern(new long[]{100, 200});
                // Lock-screen visibility is public, so the full notification content shows on the
                // lock screen.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Exception e) {
        }
    }

    public static boolean checkNotificationChannelIsNull(String channelId, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
                return getChannel(channelId, context) == null;
            }
        } catch (Exception e) {
        }

        // This is reached below API 26, with a null context, or after an exception. All of these
        // report that the channel is not missing, so no creation is tried.
        return false;
    }

    public static NotificationChannel getChannel(String channelId, Context context) {
        NotificationChannel result = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                result = notificationManager.getNotificationChannel(channelId);
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
