/*
 * Tests the in-app update flow against the test server, which is made to advertise version code
 * 33. The tests cover the offer shown on resume and its one-day snooze, and a required update that
 * cannot be dismissed. They also cover the download, checked by SHA-256, a partial file that is
 * resumed and then retried, the install-permission screen, and UpdateReceiver's handling of
 * installer status broadcasts. Each test clears UpdateManager's static fields first, so no state
 * carries over from the last test.
 */
package com.zaltavik.mouta;

import static com.zaltavik.mouta.Stub.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;

import app.ui.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs 51 to 53: the update check on resume, the download and its checks, the installer's status. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Set by offered(); text() and resume() use it, so offered() must run first in each test.
     */
    ActivityController<AuthActivity> screen;

    @Before
    public void open() throws Exception {
        Stub.server();
        // The download file name Kozi-33.apk follows this value; close() clears it so other test
        // classes are not offered an update.
        System.setProperty("stubs.versionCode", "33");
        // The manager's state is static: a new application of this test registers it anew.
        UpdateManager.dialogPending = UpdateManager.checking = UpdateManager.downloading = false;
        // Zero makes a check due at once on the first resume.
        UpdateManager.lastCheckTime = 0;
        UpdateManager.updateDialog = null;
        UpdateManager.pendingUpdate = null;
        UpdateManager.pendingApk = null;
    }

    @After
    public void close() {
        // Without this, later test classes in the same JVM would still see version 33 on offer.
        System.clearProperty("stubs.versionCode");
    }

    /** Opens the launcher and waits for the update dialog; null if none comes. */
    Dialog offered() throws InterruptedException {
        // setup() runs create, start and resume, and the resume starts the update check.
        screen = Robolectric.buildActivity(AuthActivity.class).setup();
        // until() gives up after about 15 s, so a null return means no offer came.
        Stub.until(() -> UpdateManager.updateDialog != null);
        return UpdateManager.updateDialog;
    }

    static void tap(Dialog dialog, String text) {
        // find() returns null when no text view has exactly this text, so a missing button makes
        // this throw NullPointerException.
        find(dialog.getWindow().getDecorView(), text).performClick();
    }

    String text(int id) {
        return screen.get().getString(id);
    }

    void resume() throws InterruptedException {
        // Pause then resume runs the resume hook again; if it starts no check, checking stays
        // false and the wait ends at once.
        screen.pause().resume();
        Stub.until(() -> !UpdateManager.checking);
    }

    @Test
    public void offersANewerVersionOnResumeAndLaterSnoozesItADay() throws Exception {
        Dialog dialog = offered();
        assertTrue(Stub.shows(dialog.getWindow().getDecorView(), "Kozi 6.13 est là"));
        assertTrue(Stub.shows(dialog.getWindow().getDecorView(), "• Stand-in: "));
        tap(dialog, text(R.string.update_later));
        assertFalse(dialog.isShowing());
        // Server request count before the resume, so the next assertion can tell whether the
        // resume asked again.
        int asked = Stub.server.server.getRequestCount();
        resume();
        // A resume right after the offer sends no request: checks are spaced in time.
        assertEquals(asked, Stub.server.server.getRequestCount());
        // Six hours on, /version is read again, but "later" holds for a day.
        ShadowSystemClock.advanceBy(Duration.ofHours(7));
        // Seven hours later exactly one more request goes out, yet the dialog must not show.
        resume();
        assertEquals(asked + 1, Stub.server.server.getRequestCount());
        assertFalse(UpdateManager.updateDialog != null && UpdateManager.updateDialog.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() throws Exception {
        // Returns an admin token whether the account is new or already verified.
        String admin = Stub.account(Stub.ADMIN);
        JSONObject config = Stub.call("GET", "/admin/overview", null, admin).getJSONObject("config");
        // A minimum equal to the offered code 33 makes the update required; the finally block sets
        // it back to 0 so other tests get an optional offer.
        Stub.call("POST", "/admin/config", config.put("minVersionCode", 33), admin);
        try {
            Dialog dialog = offered();
            assertTrue(Stub.shows(dialog.getWindow().getDecorView(), "La version 6.13 de Kozi est nécessaire"));
            // A required update has no later button at all.
            assertNull(find(dialog.getWindow().getDecorView(), text(R.string.update_later)));
            // Back is ignored: the dialog stays up.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
            // Another screen, with no new check due, shows it again.
            screen.pause().stop().destroy();
            Dialog again = offered();
            // The new screen gets its own dialog instance, already showing.
            assertTrue(again != dialog && again.isShowing());
        } finally {
            Stub.call("POST", "/admin/config", config.put("minVersionCode", 0), admin);
        }
    }

    @Test
    public void downloadsTheUpdateAndHandsItToTheInstaller() throws Exception {
        // Tapping update starts the download and replaces the offer with a progress dialog.
        tap(offered(), text(R.string.update_button));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Stub.shows(progress.getWindow().getDecorView(), text(R.string.update_downloading)));
        Stub.until(() -> !UpdateManager.downloading);
        // When downloading ends, the progress text reads 100 %.
        assertTrue(Stub.shows(progress.getWindow().getDecorView(), text(R.string.update_progress) + " 100 %"));
        File apk = new File(screen.get().getCacheDir(), "updates/Kozi-33.apk");
        // Lowercase hex of the file's SHA-256, the form compared with the server's sha256 field.
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath())));
        assertEquals(Stub.call("GET", "/version", null, null).getString("sha256"), sha);
        // Installs from this app are not allowed yet: the permission screen first.
        tap(ShadowDialog.getLatestDialog(), text(R.string.update_allow_button));
        // The allow button opens the system screen for this package's install-from-unknown-sources
        // setting.
        Intent settings = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.zaltavik.mouta", settings.getDataString());
        PackageInstaller installer = screen.get().getPackageManager().getPackageInstaller();
        // No installer session exists while the permission is missing.
        assertTrue(installer.getAllSessions().isEmpty());
        shadowOf(screen.get().getPackageManager()).setCanRequestPackageInstalls(true);
        resume();
        // Once the permission is granted, the resume hands the waiting APK to the installer as
        // exactly one session.
        assertEquals(1, installer.getAllSessions().size());
        // The installer's status comes back to the app's receiver.
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        // The first broadcast goes to UpdateReceiver by class name.
        assertEquals(UpdateReceiver.class.getName(), status.getComponent().getClassName());
    }

    @Test
    public void aResumedDownloadFailingItsChecksumIsRetried() throws Exception {
        Dialog dialog = offered();
        File part = new File(screen.get().getCacheDir(), "updates/Kozi-33.apk.part");
        part.getParentFile().mkdirs();
        // The download continues after these four bytes, so the joined file fails its checksum.
        Files.writeString(part.toPath(), "Xozi");
        tap(dialog, text(R.string.update_button));
        Stub.until(() -> !UpdateManager.downloading);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(Stub.shows(failed.getWindow().getDecorView(), text(R.string.update_failed_text)));
        // A failed check deletes the partial file, so the retry starts from zero.
        assertFalse(part.exists());
        tap(failed, text(R.string.update_retry));
        Stub.until(() -> !UpdateManager.downloading);
        // The retry passes its check; since installs are not allowed in this test, the next dialog
        // asks for that permission.
        assertTrue(Stub.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.update_allow_title)));
        assertTrue(new File(part.getParentFile(), "Kozi-33.apk").exists());
    }

    @Test
    public void theInstallersStatusIsHandled() throws Exception {
        // Opens the launcher so that screen is set for text() and resume().
        offered();
        Application app = RuntimeEnvironment.getApplication();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Status -1 is STATUS_PENDING_USER_ACTION; the receiver starts the confirm intent it
        // carries, with FLAG_ACTIVITY_NEW_TASK because it starts from outside an activity.
        app.sendBroadcast(status(-1).putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Status 0 is STATUS_SUCCESS, which shows no toast.
        app.sendBroadcast(status(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // An aborted install asks again on the next resume.
        app.sendBroadcast(status(PackageInstaller.STATUS_FAILURE_ABORTED));
        shadowOf(Looper.getMainLooper()).idle();
        int asked = Stub.server.server.getRequestCount();
        resume();
        // The resume after an abort sends one request, even though the last check was moments ago.
        assertEquals(asked + 1, Stub.server.server.getRequestCount());
        app.sendBroadcast(status(PackageInstaller.STATUS_FAILURE));
        // A general failure shows a toast, which may arrive after a few looper turns.
        Stub.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text(R.string.update_install_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Addresses the broadcast to UpdateReceiver explicitly, with the action and status extra the
     * installer's callback carries.
     */
    static Intent status(int status) {
        return new Intent("com.zaltavik.mouta.UPDATE_STATUS").setClass(RuntimeEnvironment.getApplication(), UpdateReceiver.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, status);
    }
}
