/*
 * Tests of the More tab's notes and feedback mail, the app switcher, the update check and the exit
 * confirmation. The update tests rewrite the version line the stub server serves and make the app
 * look like it is in the foreground. They then deliver the alarm that opening the tab page
 * scheduled and take the first activity the app starts in reply.
 */
package com.rensaza.csdb.sjtg.sjnanan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.rensaza.csdb.sjtg.sjnanan.business.ChangeAppActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.ForceUpdateSoftDialogActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.MoreActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.QueryZxfbActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.TabHostActivity;
import com.rensaza.csdb.sjtg.sjnanan.business.UpdateSoftDialogActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Software notes, app switch, the update check and exit. */
public class NotesUpdateExitTest extends AppTest {

    @Test
    public void notesShowTheDescriptionAndFeedbackWritesAMail() {
        TabHostActivity tabs = openTabPage();
        // Tab index 9 is the More screen.
        tabHost(tabs).setCurrentTab(9);
        MoreActivity more = currentTab(tabs);
        assertEquals(more.getString(R.string.software_desc_content), text(more, R.id.more_software_desc_content));
        click(more.findViewById(R.id.feedbackTv));
        // Feedback starts a SENDTO mail intent with a fixed recipient and a subject.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[] { "tjj@nanan.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("南安统计意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anAppEntryStartsThatAppsMainPage() {
        ChangeAppActivity apps = Robolectric.buildActivity(ChangeAppActivity.class).setup().get();
        click(apps.findViewById(R.id.sjqxtv));
        assertEquals(new ComponentName("com.rensaza.csdb.sjtg.sjqx", "com.rensaza.csdb.sjtg.sjqx.MainActivity"),
                nextStarted().getComponent());
        // Starting another app's main page also finishes the switcher.
        assertTrue(apps.isFinishing());
    }

    /**
     * The alarm captured by the last fireUpdateAlarm call, which a test can register again.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm;

    /** Fires the update alarm with the app in front and returns what it opened, or null. */
    private Intent fireUpdateAlarm(String versionLine) throws Exception {
        String data = new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8);
        try {
            // (?m) lets ^ and $ match at every line, so the whole version line is replaced. The
            // fields are the version name, a flag (0 normal, 1 forced) and the description.
            Files.write(DATA, data.replaceAll("(?m)^version\\|.*$", versionLine).getBytes(StandardCharsets.UTF_8));
            Context app = RuntimeEnvironment.getApplication();
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, TabHostActivity.class);
            // A task with the tab page on top and a foreground process with the app's package name
            // make the app count as being in front.
            shadowOf(am).setTasks(Collections.singletonList(task));
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = app.getPackageName();
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            shadowOf(am).setProcesses(Collections.singletonList(process));

            QueryZxfbActivity zxfb = currentTab(openTabPage());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) zxfb.getSystemService(Context.ALARM_SERVICE));
            // peekNextScheduledAlarm leaves the alarm scheduled; it is the one the latest-releases
            // screen set while the tab page opened.
            alarm = alarms.peekNextScheduledAlarm();
            // the system delivers a copy of the alarm's intent
            app.sendBroadcast(new Intent(shadowOf(alarm.operation).getSavedIntent()));
            long end = System.currentTimeMillis() + 3000;
            Intent started;
            // Polls for up to three seconds, idling the looper between checks because the version
            // download runs on a worker thread.
            while ((started = nextStarted()) == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return started;
        } finally {
            Files.write(DATA, data.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialog() throws Exception {
        Intent opened = fireUpdateAlarm("version|1.1|0|新版本说明");
        assertEquals(UpdateSoftDialogActivity.class.getName(), opened.getComponent().getClassName());
        // The dialog is built from the intent the alarm opened, so it reads the description from
        // that intent's extras.
        UpdateSoftDialogActivity dialog = Robolectric.buildActivity(UpdateSoftDialogActivity.class, opened).setup().get();
        assertEquals("新版本说明", text(dialog, R.id.update_desc_textView));
        click(dialog.findViewById(R.id.dialog_button_ok));
        // OK starts a view intent for the download address of version 1.1.
        assertEquals("http://127.0.0.1:18734/download/app-1.1.apk", nextStarted().getDataString());
        // the alarm is the system's: cancelling it from the dialog finds the one the latest releases set
        AlarmManager am = (AlarmManager) dialog.getSystemService(Context.ALARM_SERVICE);
        // Setting the captured alarm again with the same PendingIntent gives the dialog's cancel
        // something to remove; an empty schedule afterwards shows that the cancel matched it.
        am.setRepeating(alarm.type, alarm.triggerAtTime, alarm.interval, alarm.operation);
        click(dialog.findViewById(R.id.dialog_button_cancle));
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void aForcedVersionOpensTheDialogThatOnlyUpdates() throws Exception {
        Intent opened = fireUpdateAlarm("version|2.0|1|必须更新");
        assertEquals(ForceUpdateSoftDialogActivity.class.getName(), opened.getComponent().getClassName());
        ForceUpdateSoftDialogActivity dialog = Robolectric.buildActivity(ForceUpdateSoftDialogActivity.class, opened).setup().get();
        // Back is sent straight to onKeyDown; the forced dialog consumes it and stays open.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void theInstalledVersionOpensNothing() throws Exception {
        // A version line naming 1.0 starts nothing, so the poll ends after its three seconds with
        // null.
        assertNull(fireUpdateAlarm("version|1.0|0|当前版本"));
    }

    @Test
    public void versionsCompareAsNumbersAndAnUnknownFlagOpensNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With 1.9 installed, 1.10 must count as newer: 10 is compared with 9 as a number, while
        // as a decimal 1.10 would be smaller.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        Intent opened = fireUpdateAlarm("version|1.10|0|新版本说明");
        assertEquals(UpdateSoftDialogActivity.class.getName(), opened.getComponent().getClassName());
        // Flag 2 is neither normal nor forced, so no dialog is started even though 2.0 is newer.
        assertNull(fireUpdateAlarm("version|2.0|2|新版本说明"));
    }

    @Test
    public void confirmingExitClosesEveryScreenAndCancellingKeepsThem() {
        TabHostActivity tabs = openTabPage();
        QueryZxfbActivity zxfb = currentTab(tabs);
        zxfb.showListPage();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back on the list page opens the exit confirmation; the negative button leaves every
        // screen running.
        zxfb.dispatchKeyEvent(back);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(tabs.isFinishing());

        zxfb.dispatchKeyEvent(back);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming finishes both the tab page and the tab's activity.
        assertTrue(tabs.isFinishing());
        assertTrue(zxfb.isFinishing());
    }
}
