/*
 * Schedules and shows local notifications. The game hands over JSON batches through
 * LocalNotificationAdapter, which turns each entry into an alarm carrying id, title and content as
 * extras. When an alarm fires, the system delivers the broadcast to onReceive, which posts a
 * notification from those extras. The adapter's static lists are the shared state: init must come
 * before add and finish, since it cancels the alarms recorded since the last init and discards
 * entries added but never scheduled.
 */
package com.pellalix.nativeaccess;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellalix.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a local notification when its alarm goes off (declared in the manifest).
 */
public class LocalNotification extends BroadcastReceiver {

    private static final String CHANNEL_ID = "game";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not make a second one. Doing it on every
        // broadcast guarantees the channel exists before notify.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setAutoCancel(true);
        // The extra id is also the notification id, so a later alarm with the same id replaces the
        // shown notification. Without the extra, the id is 0.
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }

    /**
     * The game's onNativePush: a JSON array of {id, title, content, delay} (delay in seconds).
     * init starts a new set and cancels the one scheduled before, add parses a message into it,
     * finish schedules what was added.
     */
    public static class LocalNotificationAdapter {

        /**
         * Entries parsed by add and not yet scheduled; finish and init empty it.
         */
        private static final List<JSONObject> s_added = new ArrayList<>();
        /**
         * Ids of alarms set since the last init, kept so the next init can cancel them.
         */
        private static final List<Integer> s_scheduled = new ArrayList<>();

        public static void init() {
            AlarmManager alarmManager = (AlarmManager) MainActivity.Get().getSystemService(Context.ALARM_SERVICE);
            for (int id : s_scheduled) {
                // PendingIntents match on request code and intent component but not on extras. A
                // bare intent with the same id therefore finds the alarm that finish set.
                alarmManager.cancel(pendingIntent(new Intent(MainActivity.Get(), LocalNotification.class), id));
            }
            s_scheduled.clear();
            s_added.clear();
        }

        public static void add(String message) {
            try {
                // A message that is not a JSON array, or one holding a non-object element, throws
                // here. Elements before the bad one stay added, and the rest of that message is
                // dropped.
                JSONArray notifications = new JSONArray(message);
                for (int i = 0; i < notifications.length(); i++) {
                    s_added.add(notifications.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public static void finish() {
            AlarmManager alarmManager = (AlarmManager) MainActivity.Get().getSystemService(Context.ALARM_SERVICE);
            for (JSONObject notification : s_added) {
                // Missing keys give 0 or "": an entry without delay is due at once, and one
                // without id uses request code 0.
                int id = notification.optInt("id");
                Intent intent = new Intent(MainActivity.Get(), LocalNotification.class);
                intent.putExtra("id", id);
                intent.putExtra("title", notification.optString("title"));
                intent.putExtra("content", notification.optString("content"));
                // delay is in seconds; for example, delay 3600 gives now + 3,600,000 ms, one hour
                // ahead.
                long at = System.currentTimeMillis() + notification.optLong("delay") * 1000L;
                // Entries sharing an id share one PendingIntent, so the later entry's extras and
                // time replace the earlier alarm.
                alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(intent, id));
                s_scheduled.add(id);
            }
            s_added.clear();
        }

        private static PendingIntent pendingIntent(Intent intent, int id) {
            // The id is the request code, which is what keeps alarms with different ids apart.
            return PendingIntent.getBroadcast(MainActivity.Get(), id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
