/*
 * Schedules a fixed series of survey reminders as wake-up alarms, then shows each one as a
 * notification when it fires. scheduleAll first clears any earlier series through cancelReminders,
 * so both must use the same ids. It then calls scheduleAlarm for each reminder, which builds the
 * broadcast PendingIntent through createPendingIntent, sets the alarm and records a
 * NotificationModel. The collected list is saved to PreferenceStore. When an alarm fires,
 * onReceive reads the id, text and URL from the intent extras and posts a notification that opens
 * MainActivity.
 */
package com.synerio.toolkit.broadcastReceiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.R;
import com.synerio.toolkit.models.NotificationModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A {@link android.content.BroadcastReceiver} provider for Surveys.
 */
public class SurveyReminderReceiver extends BroadcastReceiver {

  /**
   * Rebuilds the PendingIntent that scheduleAlarm registered. AlarmManager matches it by action,
   * component and request code, so the id alone picks the alarm, and the text and URL extras do
   * not change which one is cancelled.
   */
  private static void cancelAlarm(Context context, int id, String text, String url) {
    PendingIntent pendingIntent = createPendingIntent(context, id, text, url);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Cancels the alarms with ids 0, 1, 3 and 6, 12 … 36.
   */
  public static void cancelReminders(Context context) {
    String text = context.getString(R.string.notification_follow_text);
    String url = context.getString(R.string.notification_follow_url);

    // Id 0 is the first reminder and has its own text and URL, while the other ids share the
    // follow-up strings.
    cancelAlarm(context, 0, context.getString(R.string.notification_first_text), context.getString(R.string.notification_first_url));
    cancelAlarm(context, 1, text, url);
    cancelAlarm(context, 3, text, url);
    // Covers ids 6, 12, 18, 24, 30 and 36, none of which collide with 0, 1 or 3.
    for (int i = 1; i <= 6; i++) {
      cancelAlarm(context, i * 6, text, url);
    }
  }

  private static PendingIntent createPendingIntent(Context context, int id, String text, String url) {
    Intent intent = new Intent(context, SurveyReminderReceiver.class);
    intent.putExtra("NOTIFICATION_ID", id);
    intent.putExtra("NOTIFICATION_TEXT", text);
    intent.putExtra("NOTIFICATION_URL", url);
    // The action and the request code both differ per id, so each reminder is a separate alarm.
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
    intent.setAction("NOTIFICATION_ID_" + id);
    return PendingIntent.getBroadcast(context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Schedules Survey notifications that will remind the user of an unfilled survey.
   * The first one shows after a day, follow-ups after 1 and 3 months and then every 6 months up to 36.
   * Cancels all existing notifications by the same ids.
   */
  public static void scheduleAll(Context context) {
    // Removes alarms from an earlier call before the new times are set.
    cancelReminders(context);

    ArrayList<NotificationModel> notifications = new ArrayList<>();
    // Ids match the ones cancelled in cancelReminders
    scheduleAlarm(context, 0, context.getString(R.string.notification_first_text), context.getString(R.string.notification_first_url), 86400, 0, notifications);
    // Follow-ups add 30 seconds plus whole months, so id 1 fires one month and 30 seconds from now
    // and id 3 fires three months and 30 seconds from now. Id 0 above uses 86400 seconds, one day,
    // with no months.
    scheduleAlarm(context, 1, context.getString(R.string.notification_follow_text), context.getString(R.string.notification_follow_url), 30, 1, notifications);
    scheduleAlarm(context, 3, context.getString(R.string.notification_follow_text), context.getString(R.string.notification_follow_url), 30, 3, notifications);

    for (int i = 1; i <= 6; i++) {
      // For i from 1 to 6, the id and the month delay are both 6·i. For example, i=4 schedules id
      // 24 at 24 months plus 30 seconds.
      scheduleAlarm(context, i * 6, context.getString(R.string.notification_follow_text), context.getString(R.string.notification_follow_url), 30, 6 * i, notifications);
    }

    PreferenceStore prefs = PreferenceStore.getInstance();
    // Stores the title, text, URL and fire time of every reminder, in scheduling order.
    prefs.saveNotifications(notifications);
  }

  private static void scheduleAlarm(Context context, int id, String text, String url, int secondsDelay, int monthsDelay, List<NotificationModel> collector) {
    PendingIntent pendingIntent = createPendingIntent(context, id, text, url);
    Calendar calendar = Calendar.getInstance();
    // Seconds are added before months, both counted from now. Calendar clamps the day, so adding a
    // month on the 31st lands on the last day of a shorter month.
    calendar.add(Calendar.SECOND, secondsDelay);
    calendar.add(Calendar.MONTH, monthsDelay);

    AlarmManager alarmManager =
            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // RTC_WAKEUP takes wall-clock millis and wakes the device to deliver the broadcast.
    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
            pendingIntent);

    // The stored time comes from the same calendar as the alarm.
    collector.add(new NotificationModel(context.getString(R.string.notification_channel_name), text, url, calendar.getTime()));
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Falls back to 0 when the extra is missing, which is also the first reminder's id.
    int id = intent.getIntExtra("NOTIFICATION_ID", 0);
    String text = intent.getStringExtra("NOTIFICATION_TEXT");
    String url = intent.getStringExtra("NOTIFICATION_URL");
    // The package name serves as the channel id, so the channel created below and the builder
    // refer to the same one.
    String channelId = context.getPackageName();

    // Channels exist only from Android 8.0. Creating an existing one again only updates its name
    // and description.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      NotificationChannel channel =
              new NotificationChannel(channelId,
                      context.getString(R.string.notification_channel_name),
                      NotificationManager.IMPORTANCE_DEFAULT);

      channel.setDescription(context.getString(R.string.notification_channel_description));

      notificationManager.createNotificationChannel(channel);
    }

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
            (context, channelId);

    notificationBuilder.setSmallIcon(R.drawable.ic_stat);
    notificationBuilder.setContentTitle(context.getResources().getString(R.string.survey_notification_title));
    notificationBuilder.setContentText(text);
    // The notification is removed when tapped.
    notificationBuilder.setAutoCancel(true);
    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

    Intent notificationIntent = new Intent(context, MainActivity.class);
    notificationIntent.putExtra("NOTIFICATION_URL", url);

    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    notificationBuilder.setContentIntent(contentIntent);

    // Posting with the alarm id means a reminder replaces only an earlier notification with the
    // same id.
    notificationManager.notify(id, notificationBuilder.build());
  }
}
