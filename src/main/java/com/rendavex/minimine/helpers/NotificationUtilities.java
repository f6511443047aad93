/*
 * Schedules local notification alarms through AlarmManager, each one a broadcast to
 * MyBroadcastReceiver that carries a built Notification. setAlarms decides from saved state which
 * reminder groups apply. It then threads a running id through each group helper, and each helper
 * uses consecutive ids and returns the next free one. The total count is saved so that
 * killNotifications can rebuild and cancel the same ids, 1 through that count.
 */
package com.rendavex.minimine.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.rendavex.minimine.R;
import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.receivers.MyBroadcastReceiver;
import com.rendavex.minimine.singletons.StorageManager;

import java.util.List;
import java.util.Random;

public class NotificationUtilities {
    public static void setAlarms(Context context, List<Stage> stages) {
        boolean hasAutominersUp = false;

        for (Stage stage : stages) {
            if (stage.isUnlocked && stage.autominers > 0) {
                hasAutominersUp = true;
                break;
            }
        }

        // Ids start at 1 because killNotifications cancels the range from 1 to the stored count.
        int notificationId = 1;

        if (hasAutominersUp) {
            // set the notification for autominers expiring
            notificationId = NotificationUtilities.setAutominerAlarms(context, notificationId);
        }

        long videoBoostMillisLeft = StorageManager.videoBoostTimeLeftMillis();
        // Integer division drops any part of a second, so a boost with under one second left
        // schedules no boost alarms.
        long videoBoostSecondsLeft = videoBoostMillisLeft / 1000;

        if (videoBoostSecondsLeft > 0) {
            notificationId = NotificationUtilities.setVideoBoostAlarms(context, videoBoostSecondsLeft, notificationId);
        }

        boolean hasRocketTimerRunning = StorageManager.rocketLaunchBegun();

        if (hasRocketTimerRunning) {
            long millisLeft = StorageManager.rocketLaunchTimeLeftMillis();
            long secondsLeft = millisLeft / 1000;

            if (secondsLeft > 0) {
                notificationId = NotificationUtilities.setRocketLaunchAlarms(context, secondsLeft, notificationId);
            }
        }

        // Nag alarms are always added after the optional groups, so they take the highest ids.
        int nextId = NotificationUtilities.setNagAlarms(context, notificationId);

        // nextId is one past the last id used, so this is the number of alarms set. With no
        // optional group active, the nag alarms take ids 1..21 and 21 is stored.
        StorageManager.setNumberOfAlarms(nextId - 1);
    }

    private static int setAutominerAlarms(Context context, int notificationId) {
        for (int i = 0; i <= 6; i++) {
            long timeInSeconds = 18 * 3600;
            // Seven alarms with extra offsets of (3+i)*i hours, which are 0, 4, 10, 18, 28, 40 and
            // 54. Added to the base of 18 hours, they fire at 18, 22, 28, 36, 46, 58 and 72 hours
            // from now.
            timeInSeconds += (3 + i) *  i * 3600;

            long timeIntervalMillis = timeInSeconds * 1000;

            // The post-increment hands this alarm the current id and leaves the next free id in
            // notificationId for the caller.
            int currentId = notificationId++;
            NotificationUtilities.setAlarm(context, currentId,"\u23F0\u26CF" + "Your autominers just expired!", "Come back NOW to instantly renew them for free" + "\u26CF\u23F0", R.drawable.notifications_autominers, timeIntervalMillis);
        }

        return notificationId;
    }

    private static int setVideoBoostAlarms(Context context, long videoBoostSecondsLeft, int notificationId) {
        for (long i = 0; i <= 6; i++) {
            long timeInSeconds = videoBoostSecondsLeft;
            // Same spacing as the autominer alarms, but counted from the moment the boost ends: 0,
            // 4, 10, 18, 28, 40 and 54 hours after it.
            timeInSeconds += (3 + i) *  i * 3600;

            long timeIntervalMillis = timeInSeconds * 1000;

            int currentId = notificationId++;
            NotificationUtilities.setAlarm(context, currentId,"\uD83D\uDCFA\u2692" + "Your video ad x3 multiplier just ran out!", "Come back NOW to refill your multiplier boost" + "\u2692\uD83D\uDCFA", R.drawable.notifications_videoads, timeIntervalMillis);
        }

        return notificationId;
    }

    private static int setRocketLaunchAlarms(Context context, long secondsLeft, int notificationId) {
        for (long i = 0; i <= 6; i++) {
            long timeInSeconds = secondsLeft;
            // The first alarm fires when the launch timer runs out, and the rest follow 4 to 54
            // hours later on the same spacing.
            timeInSeconds += (3 + i) *  i * 3600;

            long timeIntervalMillis = timeInSeconds * 1000;

            int currentId = notificationId++;
            NotificationUtilities.setAlarm(context, currentId,"\uD83D\uDC4D\uD83D\uDE80" + "Your SPACESHIP is ready to launch!", "Come check it out!" + "\uD83D\uDE80\uD83D\uDC4D", R.drawable.notifications_spaceship, timeIntervalMillis);
        }

        return notificationId;
    }

    private static int setNagAlarms(Context context, int notificationId) {
        // 85500 seconds, added as a delay from now rather than a clock time, because setAlarm
        // counts from elapsed realtime.
        int morningStartTimeSeconds = 23 * 3600 + 45*60;
        int secondsInDay = 24 * 3600;

        Random randomNumberGenerator = new Random();

        // one reminder per week, on a random day of that week
        for (int i = 0; i <= 20; i++) {
            // The largest total is 153 days plus 85500 + 86401 seconds, about 13.4 million. That
            // stays under 2^24, so the float still holds whole seconds exactly.
            float timeInSeconds = morningStartTimeSeconds;
            // nextInt(7) gives 0..6, so week i lands 7i+7 to 7i+13 days out. For i = 0 that is 7
            // to 13 days, and for i = 20 it is 147 to 153 days.
            timeInSeconds += secondsInDay * ((i * 7) + 6 + randomNumberGenerator.nextInt(7) + 1);

            if (i >= 8) {
                // From the ninth alarm on, a further random 1 to 86401 seconds is added, so the
                // time of day varies as well.
                timeInSeconds += randomNumberGenerator.nextInt(1 + 24 * 60 * 60) + 1;
            }

            long timeIntervalMillis = (long)timeInSeconds * 1000;


            int currentId = notificationId++;
            NotificationUtilities.setAlarm(context, currentId,"\uD83C\uDF8A\u26CF\uD83D\uDCB0" + "Aloha! It's been a while since you've checked on your mines!", "Come see what kind of earnings you've made!" + "\uD83D\uDCB0\u26CF\uD83C\uDF8A", R.drawable.notifications_default, timeIntervalMillis);
        }

        return notificationId;
    }

    public static void killNotifications(Context context) {
        int numberOfAlarms = StorageManager.numberOfAlarms();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent;
        for (int currentId = 1; currentId <= numberOfAlarms; currentId++) {
            // No notification is needed here. Intent equality ignores extras, so the same receiver
            // class and request code match the PendingIntent that was set.
            intent = NotificationUtilities.getPendingIntent(context, currentId, null);

            try {
                alarmManager.cancel(intent);
            } catch (Exception e) {
                Log.v("tag", "Cannot cancel alarm");
            }
        }

        // Resetting the count means a second call cancels nothing until setAlarms runs again.
        StorageManager.setNumberOfAlarms(0);
    }



    private static Notification getNotification(Context context, String title, String body, int smallIconDrawableRID) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(body);

        int icon = R.drawable.notifications_default;
        // A resource id of 0 falls back to the default notification icon.
        if (smallIconDrawableRID != 0) {
            icon = smallIconDrawableRID;
        }
        builder.setSmallIcon(icon);

        // Android reads this as a wait followed by alternating on and off times in milliseconds,
        // so the phone waits 1 s and then vibrates twice for 1 s each.
        long[] vibro = {1000, 1000, 1000, 1000, 1000};
        builder.setVibrate(vibro);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(sound);

        return builder.build();
    }

    private static PendingIntent getPendingIntent(Context context, int notificationId, Notification notification) {
        Intent notificationIntent = new Intent(context, MyBroadcastReceiver.class);
        notificationIntent.putExtra(MyBroadcastReceiver.NOTIFICATION_ID, notificationId);
        if (notification != null) {
            notificationIntent.putExtra(MyBroadcastReceiver.NOTIFICATION, notification);
        }
        // The request code is the alarm id. Without it every alarm's intent would compare equal
        // and they would share one PendingIntent. An id set again gets the new notification.
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarm(Context context, int notificationId, String title, String body, int smallIconDrawableRID, long timeIntervalMillis) {
        Notification notification = getNotification(context, title, body, smallIconDrawableRID);
        PendingIntent pendingIntent = getPendingIntent(context, notificationId, notification);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes. The WAKEUP
        // type wakes the device when the delay is up.
        long futureInMillis = SystemClock.elapsedRealtime() + timeIntervalMillis;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
