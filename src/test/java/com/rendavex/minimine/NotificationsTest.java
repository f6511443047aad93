/*
 * Checks the reminders the game schedules with AlarmManager while its activity is paused and
 * stopped, read back through Robolectric's ShadowAlarmManager. sortedAlarms orders the scheduled
 * alarms by trigger time, and title reads each alarm's notification title from the Notification in
 * the "notification" extra of its PendingIntent's saved intent. Reminders only appear after
 * switchNotificationsOn has flipped the switch in the top menu's panel. The first test fires the
 * earliest alarm, checks the notification it posts, and expects every alarm cancelled on return.
 * The second test adds a video boost and a rocket launch and checks how the weekly nags are
 * spread.
 */
package com.rendavex.minimine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.rendavex.minimine.models.Stage;
import com.rendavex.minimine.singletons.StorageManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders while the game is in the background. */
public class NotificationsTest extends GameTest {
    /**
     * Milliseconds in an hour: 3,600 × 1,000L = 3,600,000. The long operand keeps DAY and products
     * such as (7 × 20 + 13) × DAY, about 1.3 × 10^10, from overflowing int.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Copies the list before sorting. ScheduledAlarm compares by trigger time, so index 0 is the
     * alarm due first, and the index checks below rely on that order.
     */
    private List<ScheduledAlarm> sortedAlarms() {
        List<ScheduledAlarm> alarms = new ArrayList<>(alarms().getScheduledAlarms());
        Collections.sort(alarms);
        return alarms;
    }

    private static String title(ScheduledAlarm alarm) {
        // alarm.operation is the alarm's PendingIntent. Its saved intent carries the Notification
        // the game will post when the alarm fires.
        Notification notification = shadowOf(alarm.operation).getSavedIntent().getParcelableExtra("notification");
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Opens the multi-button panel and waits 500 ms for it to show. It then clicks the switch in
     * the second row (index 1) and closes the panel with Done. If the rows are reordered, a
     * different switch gets toggled.
     */
    private void switchNotificationsOn() {
        view(R.id.topmenu_multi_button).performClick();
        advance(500);
        ViewGroup panel = view(R.id.main_action_layout_holder);
        ViewGroup rows = panel.findViewById(R.id.action_main_layout);
        rows.getChildAt(1).findViewById(R.id.action_list_switch).performClick();
        panel.findViewById(R.id.action_done_button).performClick();
        advance(1000);
    }

    @Test
    public void backgroundSchedulesRemindersReturningCancelsThemAndAFiredOnePosts() {
        newGame();
        List<Stage> stages = StorageManager.stages();
        // One autominer on the first mine, set before launch, gives the game an autominer to
        // remind about.
        stages.get(0).autominers = 1;
        StorageManager.setStages(stages);
        launch();
        switchNotificationsOn();

        controller.pause().stop();
        List<ScheduledAlarm> scheduled = sortedAlarms();
        // Twenty-one of these are the weekly nags counted in the next test; the other seven come
        // with the autominer.
        assertEquals(7 + 21, scheduled.size());
        ScheduledAlarm first = scheduled.get(0);
        // The earliest alarm is due 18 h after going to the background. It is the autominer-expiry
        // reminder whose text is checked below.
        assertEquals(SystemClock.elapsedRealtime() + 18 * HOUR, first.triggerAtTime);

        // Delivers the alarm's PendingIntent. The 100 ms advance lets the notification be posted
        // before it is looked up under id 1.
        alarms().fireAlarm(first);
        advance(100);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("\u23F0\u26CFYour autominers just expired!", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back NOW to instantly renew them for free\u26CF\u23F0", posted.extras.getString(Notification.EXTRA_TEXT));

        // Coming back to the foreground must cancel all remaining alarms, the fired one included.
        controller.restart().resume();
        advance(100);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void remindersFollowTheSwitchAndWhatIsRunning() {
        // Launching without newGame and with the switch still off, going to the background
        // schedules nothing.
        launch();
        controller.pause().stop();
        assertEquals(0, alarms().getScheduledAlarms().size());
        controller.restart().resume();
        advance(100);
        switchNotificationsOn();
        // The reminders of this absence are cancelled on return; the next absence reuses their ids.
        controller.pause().stop();
        controller.restart().resume();
        advance(100);

        // Time left is counted from the game time stored at the last whole second.
        long gameTime = StorageManager.gameTimeMillis();
        // Against the stored game time, the video boost ends in 1 h and the rocket launch in 2 h.
        // Both reminders below land exactly that far after now.
        StorageManager.setVideoBoostEndTimeMillis(gameTime + HOUR);
        StorageManager.setRocketLaunchBegun(true);
        StorageManager.setRocketLaunchEndTimeMillis(gameTime + 2 * HOUR);
        controller.pause().stop();
        // Read after stop; the trigger times equal now plus whole hours, so no time passes between
        // scheduling and this read.
        long now = SystemClock.elapsedRealtime();

        List<ScheduledAlarm> scheduled = sortedAlarms();
        // Two groups of seven reminders plus the 21 nags: 35 alarms in all.
        assertEquals(7 + 7 + 21, scheduled.size());
        assertEquals(now + HOUR, scheduled.get(0).triggerAtTime);
        assertTrue(title(scheduled.get(0)).endsWith("Your video ad x3 multiplier just ran out!"));
        assertEquals(now + 2 * HOUR, scheduled.get(1).triggerAtTime);
        assertTrue(title(scheduled.get(1)).endsWith("Your SPACESHIP is ready to launch!"));
        // The third alarm comes 5 h after the stop, after both the boost and the launch reminders.
        assertEquals(now + 5 * HOUR, scheduled.get(2).triggerAtTime);

        // One nag a week, on a random day of weeks 1 to 21, at 23:45 after this moment.
        List<ScheduledAlarm> nags = new ArrayList<>();
        // Nags are picked out by their title. The sorted order carries over, so nags.get(week) is
        // the nag of that week.
        for (ScheduledAlarm alarm : scheduled) {
            if (title(alarm).contains("It's been a while")) {
                nags.add(alarm);
            }
        }
        assertEquals(21, nags.size());
        for (int week = 0; week < 21; week++) {
            // Delay from now minus the 23:45 time-of-day offset: what remains should be a whole
            // number of days.
            long after = nags.get(week).triggerAtTime - now - (23 * HOUR + 45 * 60 * 1000L);
            assertTrue(after >= (7 * week + 7) * DAY);
            // Week 0 allows 7 to 13 days; week 8 allows 63 days up to 69 days plus one more day
            // and one second. The extra margin applies only from week 8 on.
            assertTrue(after <= (7 * week + 13) * DAY + (week >= 8 ? DAY + 1000 : 0));
        }
    }
}
