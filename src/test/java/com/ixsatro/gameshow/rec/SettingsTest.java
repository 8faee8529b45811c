/*
 * Robolectric tests, run by GameShowTestRunner, that click through the settings screen
 * (SettingActivity) and the recording settings screen (RecSettingActivity). Dialogs and toasts
 * appear asynchronously, so each test polls with waitUntil before asserting. Results are checked
 * where they end up: the runner's server(), RecordConfig and PreferencesUtils, or the shadow
 * application's started-service and broadcast queues. Tests that need an account call Rec.login
 * first.
 */
package com.ixsatro.gameshow.rec;

import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordero.core.RecordConfig;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.ui.RecActivity;
import com.ixsatro.gameshow.ui.RecSettingActivity;
import com.ixsatro.gameshow.ui.SettingActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the recording settings. */
@RunWith(GameShowTestRunner.class)
public class SettingsTest {

    /**
     * Casts the view to TextView. If the id is not in the layout, findViewById gives null and
     * getText throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Crash files are offered for upload, go to the server through GameShowService 207. */
    @Test
    public void feedbackUploadsCrashFiles() throws Exception {
        Rec.login(2, "莉莉", "13800000002", 0);
        // The feedback click only offers the upload when a crash file is present, so one is
        // written into GameShowService.ERR_PATH first; mkdirs covers a fresh test directory.
        File dir = new File(GameShowService.ERR_PATH);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        Files.write(new File(dir, "crash-1.txt").toPath(), "java.lang.NullPointerException".getBytes());
        // The finally block empties ERR_PATH so a later test never finds this crash file.
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.feedback).performClick();
            // The dialog is shown asynchronously after the click, so the test waits for it before
            // reading its text.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("检测到错误日志，是否上传以帮助我们改进？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
            dialog.findViewById(R.id.confirm).performClick();

            // Other services may have been started before GameShowService, so the queue is drained
            // until its intent turns up. If none does, command ends null and the test fails on the
            // next line.
            Intent command;
            do {
                command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (command != null && !GameShowService.class.getName().equals(command.getComponent().getClassName()));
            assertEquals(207, command.getIntExtra("command", 0));
            // Robolectric records the start request but does not run the service, so the test
            // builds it from the captured intent and delivers it with startId 1.
            Robolectric.buildService(GameShowService.class, command).create().startCommand(0, 1);
            waitUntil(() -> "错误日志已上传，谢谢反馈".equals(ShadowToast.getTextOfLatestToast()));
            // After a successful upload the service is expected to delete the local crash file.
            assertFalse(new File(dir, "crash-1.txt").exists());
            List<byte[]> logs = server().errorLogs(2);                   // the server holds them, zipped
            // Only the newest log stored for user 2 is read, since earlier runs may have left
            // others on the server.
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(logs.get(logs.size() - 1)));
            assertEquals("crash-1.txt", zip.getNextEntry().getName());
            assertEquals("java.lang.NullPointerException", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
                f.delete();
            }
        }
    }

    /** The server's version 2 is offered to version 1; once at version 2 it is up to date. */
    @Test
    public void manualUpdateCheck() {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class).setup();
        sc.get().findViewById(R.id.check_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("修复已知问题"));
        // the screen is made again (turned) while the dialog shows: it comes back without the dialog
        SettingActivity settings = sc.recreate().get();
        waitUntil(() -> settings.getFragmentManager().findFragmentByTag("tipDialog") == null);
        // The old Dialog object is closed by hand so it does not linger as the latest shown
        // dialog.
        dialog.dismiss();

        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed versionCode to 2 through the package-manager shadow makes the app
        // send version 2. That is not below the server's version, so the second check ends in the
        // up-to-date toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.check_update).performClick();
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the sub-screen a row of the recording settings starts, and picks one choice there. */
    private static void choose(Activity settings, int row, int choice) throws Exception {
        settings.findViewById(row).performClick();
        // The row click starts the sub-screen; the shadow only records the intent, so the activity
        // is built from that intent's component class.
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity sub = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        sub.findViewById(choice).performClick();
        // Picking a choice must close the sub-screen, which is what returns control to the
        // settings screen.
        assertTrue(sub.isFinishing());
    }

    /** Every choice is kept in RecordConfig and shown again by a new settings screen. */
    @Test
    public void recordingChoicesPersist() throws Exception {
        Rec.login(1, "峡谷之巅", "13800000001", 101); // an anchor: the live rows show
        Activity settings = Robolectric.buildActivity(RecSettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.hardware_rec)).performClick();
        ((CheckBox) settings.findViewById(R.id.audio_switch)).performClick();
        ((CheckBox) settings.findViewById(R.id.color_repair)).performClick();
        ((CheckBox) settings.findViewById(R.id.not_wifi_allow_upload)).performClick();
        choose(settings, R.id.quality, R.id.rec_sd);
        choose(settings, R.id.bit_rate, R.id.rec_rate_800);
        choose(settings, R.id.live_quality, R.id.rec_fd);

        RecordConfig config = RecordConfig.getConfig(RuntimeEnvironment.getApplication());
        // Each toggle flips the checkbox from its default. After the hardware_rec click the stored
        // method is "mem".
        assertEquals("mem", config.recMethod);
        assertFalse(config.audioEnable);
        assertTrue(config.colorInverse);
        assertEquals("sd", config.videoQuality);
        // The 800 kbps choice is stored in bits per second, 800 × 1000 = 800000, and shown again
        // as "800kbps" below.
        assertEquals(800000, config.bitRate);
        assertEquals("fd", config.liveQuality);
        assertTrue(PreferencesUtils.isNotWifiCanUpload(RuntimeEnvironment.getApplication()));

        // A freshly built screen has only the stored config to go on, so these checks prove
        // persistence rather than leftover view state.
        Activity again = Robolectric.buildActivity(RecSettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.hardware_rec)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.audio_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.color_repair)).isChecked());
        assertEquals("标清", text(again, R.id.quality_arrow_value));
        assertEquals("800kbps", text(again, R.id.bit_rate_arrow));
        assertEquals("流畅", text(again, R.id.live_quality_arrow_value));
    }

    /** The shortcut broadcast asks the launcher for an icon that opens the recorder in a new task. */
    @Test
    public void desktopShortcut() {
        Activity settings = Robolectric.buildActivity(RecSettingActivity.class).setup().get();
        settings.findViewById(R.id.relative_layout_shortcut).performClick();
        Intent shortcut = null;
        // Every broadcast the app sent is scanned, and the last INSTALL_SHORTCUT one is kept.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcut = i;
            }
        }
        assertNotNull(shortcut);
        assertEquals("录游", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.ixsatro.gameshow.REC", open.getAction());
        assertEquals(RecActivity.class.getName(), open.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the launch intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, open.getFlags());
        waitUntil(() -> "已创建桌面快捷方式".equals(ShadowToast.getTextOfLatestToast()));
    }
}
