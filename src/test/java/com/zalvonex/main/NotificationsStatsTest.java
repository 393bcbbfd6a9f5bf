/*
 * Tests daily quote notifications, the upload of the event log and the precedence of config keys,
 * all against the stub CDN. The schedule test puts dated entries into the served categories, sets
 * a time on the schedule screen, checks the alarms the app then sets, and fires two of them to see
 * which category each notification opens. The log tests capture the upload request on the stub
 * server and decode its gzip and base64 payload. The feature test removes config keys one at a
 * time, from the most specific to the least, to show which one wins.
 */
package com.zalvonex.main;

import static com.zalvonex.CdnServer.waitFor;
import static com.zalvonex.collection.ImageActionsTest.launch;
import static com.zalvonex.collection.ImageActionsTest.openGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalvonex.CdnServer;
import com.zalvonex.bible.R;
import com.zalvonex.collection.CollectionConfigActivity;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * Daily notifications, the event log upload and the config lookup, from the launcher on the stub
 * CDN.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsStatsTest {
    CdnServer cdn;

    @Before
    public void startCdn() throws Exception {
        cdn = new CdnServer(CdnServer.PORT);
    }

    @After
    public void stopCdn() {
        cdn.stop();
    }

    /** Taps the settings action and starts the schedule screen. */
    static QuotesScheduleActivity schedule(CollectionConfigActivity main) {
        // The next started intent must be the schedule screen's, so callers use this right after a
        // launch or with no other start pending.
        main.findViewById(R.id.i_action_settings).performClick();
        return Robolectric.buildActivity(QuotesScheduleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Fires the alarm, then opens its notification and gives the category that the app opens. */
    String fire(ShadowAlarmManager alarms, ScheduledAlarm alarm, String text) throws Exception {
        alarms.fireAlarm(alarm);
        Context context = RuntimeEnvironment.getApplication();
        // Waits for the notification with id 0, which is the one the fired alarm posts.
        Notification n = waitFor(() -> shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0));
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Launches the main screen with the same intent the notification would send when tapped.
        CollectionConfigActivity main = Robolectric.buildActivity(CollectionConfigActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Skips the schedule screen that the launch's own prompt may start meanwhile.
        return waitFor(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            // A started intent without a "category" extra gives null, so waitFor keeps polling,
            // and the next poll takes the next intent; this is how the schedule screen is skipped.
            return started == null ? null : started.getStringExtra("category");
        });
    }

    @Test
    public void theScheduleScreenSetsOneAlarmADay() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Index 0 is today and index 40 is forty days ahead; only days 1, 2 and 40 get entries, so
        // no alarm is expected for today.
        String[] day = new String[41];
        for (int i = 0; i < day.length; i++)
            day[i] = app.formatDate(app.nowSeconds() + i * 86400);
        // The path is relative to the test's working directory, and the stub file's other
        // categories stay as they are.
        JSONObject categories = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cdn/categories.js")), "UTF-8"));
        categories.put("otd", new JSONObject().put(day[1], new JSONObject().put("notif", "One"))
                .put(day[2], new JSONObject().put("notif", "Two")));
        categories.put("otm", new JSONObject().put(day[40], new JSONObject().put("notif", "Month")));
        cdn.overrides.put("/categories.js", categories.toString());
        // Launches with the schedule feature flag set to "1", so the screen offers the schedule.
        ActivityController<CollectionConfigActivity> main = launch(cdn, "FEATURE.QuotesNotificationsSchedule", "1");

        QuotesScheduleActivity screen = schedule(main.get());
        assertEquals("No Thanks", ((TextView) screen.findViewById(R.id.schedule_button_disable)).getText().toString());
        TimePicker picker = screen.findViewById(R.id.schedule_time_picker);
        picker.setHour(12);
        picker.setMinute(30);
        screen.findViewById(R.id.schedule_button_keep).performClick();
        assertTrue(screen.isFinishing());
        // The time is stored as "HH:mm", so hour 12 and minute 30 give "12:30".
        assertEquals("12:30", app.prefs.getString("QuotesNotificationsTime", ""));
        assertEquals(1, app.prefs.getInt("QuotesNotificationsEnabled", 0));

        // The alarms are checked only after a pause and resume, which makes the app reschedule
        // using the saved time.
        main.pause().resume();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<String> set = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            set.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.triggerAtTime)) + " "
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_message"));
        // All three dated entries get alarms at 12:30, in date order, each carrying its "notif"
        // text.
        assertEquals(List.of(day[1] + " 12:30 One", day[2] + " 12:30 Two", day[40] + " 12:30 Month"), set);

        // Index 0 is day 1's "One" alarm and index 2 is day 40's "Month" alarm; each notification
        // opens a different category.
        assertEquals("New", fire(alarms, alarms.getScheduledAlarms().get(0), "One"));
        assertEquals("Popular", fire(alarms, alarms.getScheduledAlarms().get(2), "Month"));

        screen = schedule(main.get());
        screen.findViewById(R.id.schedule_button_disable).performClick();
        // The default of 1 makes this pass only if the disable button actually wrote 0.
        assertEquals(0, app.prefs.getInt("QuotesNotificationsEnabled", 1));
    }

    /** Waits for the upload at this path and decodes its log. */
    String upload(String path) throws Exception {
        // Matching on path plus "?" keeps "/stats" from also matching a longer path; the first
        // matching request is used.
        String url = waitFor(() -> cdn.requests.stream().filter(r -> r.startsWith(path + "?")).findFirst().orElse(null));
        // The greedy ".*" drops everything up to the last "&data=", so data must be the final
        // parameter. The remainder is URL-decoded, MIME-base64-decoded (which tolerates line
        // breaks) and then gunzipped.
        String data = URLDecoder.decode(url.replaceAll(".*&data=", ""), "UTF-8");
        return new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data))).readAllBytes(), "UTF-8");
    }

    @Test
    public void aPausedScreenSendsItsEventLog() throws Exception {
        ActivityController<CollectionConfigActivity> main = launch(cdn);
        MainApplication app = main.get().app;
        main.get().findViewById(R.id.i_action_share).performClick();
        main.pause();
        assertTrue(upload("/stats").endsWith("~.~/ACTION/ShareMainClick~.~/ACTION/ShareAppMain~.~/ACTION/ShareAppDoSimple~.~/app_pause"));
        // After a successful upload, the sent events are gone from the buffer and the event count
        // is back to 0.
        assertFalse(app.logBuffer.contains("ShareMainClick"));
        assertEquals(0, app.eventCount);

        app.trackingEnabled = false;
        app.logEvent("ACTION/Off");
        // With tracking off, logEvent adds nothing, so the buffer stays empty.
        assertEquals("", app.logBuffer);
        app.trackingEnabled = true;
        // The next upload goes to this URL, which upload("/an") then finds among the stub's
        // requests.
        app.remoteConfig.put("AN.MY.URL", "http://localhost:8731/an");
        main.resume().pause();
        // Only what was logged since the last upload.
        assertEquals("~.~/app_resume~.~/ACTION/QuotesScheduledCheckEnabled/0~.~/app_pause", upload("/an"));
    }

    @Test
    public void aFirebaseEventMarkedOnceIsSentOnce() throws Exception {
        CollectionConfigActivity main = launch(cdn, "ML", "1").get();
        openGallery(main);
        openGallery(main);
        // A limit of -1 keeps trailing empty pieces, so 3 pieces means "ACTION/AdView" appears
        // exactly twice, once per gallery open.
        waitFor(() -> main.app.logBuffer.split("ACTION/AdView", -1).length == 3);
        // The banner was seen twice, but the Firebase event my_first_banner is logged only once.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("logEvent my_first_banner ")).count());
    }

    @Test
    public void getFeaturePrefersTheMostSpecificKey() throws Exception {
        MainApplication app = launch(cdn).get().app;
        // Setting the country to "GB" makes the "T--GB" keys apply to this user.
        app.localeCountry = "GB";
        JSONObject r = app.remoteConfig, f = app.fallbackConfig;
        // in[i] is the config that receives key[i], from the most specific to the plain "T".
        // Remote entries beat fallback entries for the same key, which is why "T--GB" and the
        // build key each appear in both.
        JSONObject[] in = {r, r, r, r, f, r, f, r, f};
        String[] key = {"T--" + app.getInstallDate(), "T--W-" + app.weekId, "T--M-" + app.monthId, "T--GB", "T--GB",
                "T--" + app.buildNumber, "T--" + app.buildNumber, "T", "T"};
        // Install-date, week and month keys count only in the remote config.
        for (int i = 0; i < 3; i++)
            f.put(key[i], "fallback");
        // Each entry is valued "v" + its index, so the assertion below shows which key answered.
        for (int i = 0; i < key.length; i++)
            in[i].put(key[i], "v" + i);
        for (int i = 0; i < key.length; i++) {
            assertEquals("v" + i, app.getFeature("T"));
            // Removing the winning key lets the next one in the list answer. For example, once the
            // install-date key is gone, the week key's "v1" wins, even though the fallback still
            // holds the install-date key as "fallback".
            in[i].remove(key[i]);
        }
        // Once every entry has been removed, no key answers and the result is null.
        assertNull(app.getFeature("T"));
    }
}
