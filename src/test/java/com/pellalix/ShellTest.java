/*
 * Exercises the game shell around the runtime: the splash and loading views, device id and battery
 * tracking, native push alarms, sound playback, clipboard and URL actions, the display cutout,
 * error reports, the exit dialog and the default channel used when no agent class is configured.
 * Each test starts a game through App.start and then drives it through App.call, direct activity
 * calls or Robolectric shadows. The helpers reach system services of the application under test:
 * they set the telephony device id before a start and build push JSON. Static state such as the
 * device id and the manifest meta-data survives between starts, and the tests rely on that.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellalix.lib.R;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.nativeaccess.SoundTool;
import com.pellalix.utility.NirvanaSQLiteHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvitro.sdk.ZalviTroManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 3: the game shell. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static Object system(String name) {
        return RuntimeEnvironment.getApplication().getSystemService(name);
    }

    private static void phoneImei(String imei) {
        // Must be called before App.start for the shell to read this value as the IMEI.
        shadowOf((TelephonyManager) system(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private static String push(String id, int delay) {
        // delay is in seconds: push("31", 60) schedules the alarm 60000 ms ahead, and the title
        // and content become "T31" and "C31".
        return "{\"id\":" + id + ",\"title\":\"T" + id + "\",\"content\":\"C" + id + "\",\"delay\":" + delay + "}";
    }

    @Test
    public void splashesThenProgressThenRunningRemovesTheLoadingView() throws Exception {
        App game = App.start();
        // The shell's own root layout; its children are the splash image, then the loading view,
        // and at the end only the game.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap first = ((BitmapDrawable) ((ImageView) root.getChildAt(0)).getDrawable()).getBitmap();
        assertNull(game.activity.findViewById(R.id.progressBar));
        // A second splash image follows the first, and the progress bar appears only after it.
        game.waitFor(() -> game.activity.findViewById(R.id.progressBar) != null);
        assertNotSame(first, ((BitmapDrawable) ((ImageView) root.getChildAt(1)).getDrawable()).getBitmap());
        TextView text = game.activity.findViewById(R.id.textView);
        assertTrue(text.isShown() && game.activity.findViewById(R.id.progressBar).isShown());
        game.call("@onState", "{\"state\":\"running\"}");
        // The running state sets the progress text to "100 %" right away, but the loading view is
        // removed later, which is why the next check waits.
        assertEquals("100 %", text.getText().toString());
        game.waitFor(() -> root.getChildCount() == 1);
        assertNull(game.activity.findViewById(R.id.textView));
    }

    @Test
    public void runningDuringTheSplashStillShowsTheGame() throws Exception {
        App game = App.start();
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        game.call("@onState", "{\"state\":\"running\"}");
        // Even if running arrives before the splashes end, the root finishes with the runtime's
        // frame layout as its only child.
        game.waitFor(() -> root.getChildCount() == 1 && root.getChildAt(0) == game.runtime().getRootFrameLayout());
    }

    @Test
    public void initSendsDeviceIdAndImeiThenInitsTheChannel() throws Exception {
        phoneImei("860000000000031");
        App game = App.start();
        game.call("Init", "");
        // Both fields carry the same IMEI, since the device id is taken from it on this device.
        assertEquals("{device:860000000000031,IMEI:860000000000031}", game.sent("setListener"));
        assertTrue(ZalviTroManager.s_isInit);
    }

    @Test
    public void deviceIdIsKeptAcrossRestartsAndBatteryFollowsBroadcasts() throws Exception {
        phoneImei("860000000000032");
        App game = App.start();
        phoneImei("860000000000099");
        App.start();
        // The first start saved the device id, so a later start with a different IMEI still
        // returns the first one.
        assertEquals("860000000000032", DeviceTool.getUUID());
        // The static receiver is cleared before Initialize runs again, so the broadcasts below
        // reach the receiver that this call sets up.
        DeviceTool.batteryReceiver = null;
        DeviceTool.Initialize(game.activity);
        game.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        game.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        game.idle();
        // Level 37 of scale 50 gives 74 percent; the second broadcast has no extras and leaves the
        // value at 74.
        assertEquals(74, DeviceTool.getBatteryLevel());
    }

    @Test
    public void theFirstSavedRecordGivesTheIdByPriority() throws Exception {
        App game = App.start();
        String[][] cases = {
            {"i3imei", "{\"imei\":\"i3imei\",\"oaid\":\"o\",\"UUIDNoPer\":\"np\"}"},
            {"o", "{\"imei\":\"\",\"oaid\":\"o\",\"UUIDNoPer\":\"np\"}"},
            {"m", "{\"imei\":\"\",\"UUIDNoPer\":\"\",\"mac\":\"m\",\"cid\":\"7\"}"}};
        for (String[] c : cases) {
            // Each case starts from an empty database, and the later "later" record does not
            // replace the first one.
            game.activity.deleteDatabase("nirvana.db");
            NirvanaSQLiteHelper db = new NirvanaSQLiteHelper(game.activity);
            db.saveDeviceID(c[1]);
            db.saveDeviceID("{\"imei\":\"later\"}");
            // Priority as shown: imei first, then oaid when imei is empty (ahead of UUIDNoPer),
            // then mac when neither is present (ahead of cid).
            assertEquals(c[0], DeviceTool.getUUID());
        }
    }

    @Test
    public void nativePushPostsTheNotificationWhenItsAlarmFires() throws Exception {
        App game = App.start();
        long now = System.currentTimeMillis();
        game.call("onNativePush", "[" + push("31", 60) + "]");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) system(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Allows 2000 ms of slack for the time between reading now and scheduling.
        assertEquals(now + 60000, alarm.triggerAtTime, 2000);
        // Firing the PendingIntent by hand stands in for the alarm going off; the notification id
        // is the push id.
        alarm.operation.send();
        game.idle();
        Notification posted = shadowOf((NotificationManager) system(Context.NOTIFICATION_SERVICE)).getNotification(31);
        assertEquals("T31", shadowOf(posted).getContentTitle());
        assertEquals("C31", shadowOf(posted).getContentText());
    }

    @Test
    public void eachPushReplacesTheScheduledSet() throws Exception {
        App game = App.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) system(Context.ALARM_SERVICE));
        game.call("onNativePush", "[" + push("1", 10) + "," + push("2", 20) + "]");
        assertEquals(2, alarms.getScheduledAlarms().size());
        game.call("onNativePush", "[" + push("3", 30) + "]");
        // A new push cancels every earlier alarm before scheduling its own, and input that is not
        // JSON clears all of them.
        assertEquals(1, alarms.getScheduledAlarms().size());
        game.call("onNativePush", "not json");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void playSoundPlaysStopsResumesSetsRateAndReleases() throws Exception {
        // Makes asset file descriptors identifiable to the shadows, and gives every source a 1000
        // ms duration so preparing the player succeeds.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        App game = App.start();
        game.call("playSound", "{\"SoundOperation\":\"play\",\"SoundSrc\":\"deploy/splash_1.png\",\"SoundRate\":1}");
        MediaPlayer music = ReflectionHelpers.getField(SoundTool.getInstance(), "mediaPlayer");
        assertTrue(music.isPlaying());
        // With EMULATE, calls made in a state the player does not allow act as on a device, so
        // stop followed by resume is checked for real.
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        game.call("playSound", "{\"SoundOperation\":\"stop\"}");
        assertFalse(music.isPlaying());
        SoundTool.getInstance().resume();
        assertTrue(music.isPlaying());
        String effect = "{\"SoundOperation\":\"play\",\"SoundSrc\":\"http://cdn.example/a.mp3\",\"SoundRate\":1.5}";
        // A remote sound is looked up under files/games/ with the URL's scheme and path kept as
        // directories.
        String path = game.activity.getFilesDir() + "/games/http/cdn.example/a.mp3";
        for (int i = 0; i < 2; i++) {
            game.call("playSound", effect);
            // The pool is fetched inside the loop because release replaces it; the second pass
            // checks that playing works again after a release.
            ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundTool.getInstance(), "soundPool"));
            pool.notifyPathLoaded(path, true);
            // The effect plays at its SoundRate of 1.5.
            assertEquals(1.5f, pool.getPathPlaybacks(path).get(0).rate, 0);
            game.call("playSound", "{\"SoundOperation\":\"resume\",\"SoundStreamID\":1}");
            game.call("playSound", "{\"SoundOperation\":\"setRate\",\"SoundStreamID\":1,\"SoundRate\":2}");
            game.call("playSound", "{\"SoundOperation\":\"release\"}");
        }
        // The releases also released the music player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void gameCopiesOpensUrlsGetsTheCutoutAndReportsErrors() throws Exception {
        App game = App.start();
        game.call("FacebookActive", "copy:I3CODE");
        assertEquals("I3CODE", ((ClipboardManager) system(Context.CLIPBOARD_SERVICE)).getText().toString());
        game.call("FacebookActive", "openUrl:https://forum.example/i3");
        Intent view = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://forum.example/i3", view.getDataString());
        game.activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(0, 0, 90, 80), null, null)).build());
        game.call("liuhai", "");
        assertEquals("80", game.sent("setLiuHai"));
        game.call("@onError", "i3 load");
        game.call("@onJSError", "i3 script");
        // Both load errors and script errors reach Bugly with an "exception " prefix.
        assertTrue(CrashReport.reported.contains("exception i3 load") && CrashReport.reported.contains("exception i3 script"));
    }

    @Test
    public void backAsksToExitAndCancelDismisses() throws Exception {
        App game = App.start();
        game.activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否退出游戏", shadowOf(dialog).getTitle().toString());
        // The negative button dismisses the dialog, and the game keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAgentClassDefaultChannelAnswers() throws Exception {
        // The meta-data Bundle is shared, so agent_class is removed only for this start and put
        // back at once so later starts still see it.
        Bundle meta = App.metaData();
        String agent = meta.getString("agent_class");
        meta.remove("agent_class");
        App game = App.start();
        meta.putString("agent_class", agent);
        game.call("Init", "");
        assertEquals("0", game.sent("InitCallBack"));
        game.call("Login", "");
        game.waitFor(() -> game.sent("LoginCallBack") != null);
        // The default channel logs in with the device id as the account.
        assertEquals("{\"accountId\":\"" + DeviceTool.getUUID() + "\"}", game.sent("LoginCallBack"));
        game.call("Logout", "");
        assertEquals("0", game.sent("LogoutCallBack"));
        game.call("Mai", "{\"moneyAmount\":6,\"productName\":\"Gems\",\"orderId\":\"i3o1\",\"currencyName\":\"CNY\"}");
        // A purchase through the default channel is answered at once with paid false.
        assertEquals("{\"orderId\":\"i3o1\",\"paid\":false}", game.sent("MaiCallBack"));
    }
}
