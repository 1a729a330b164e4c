/*
 * Checks the home screen under Robolectric. Each test signs in through Stub against a fresh
 * server, opens HomeActivity, clicks views by id and compares what shows, which screen starts,
 * what is saved in the "mouta" preferences and what the server reports. home() reaches the screen
 * as a user does, through AuthActivity with a saved session, then waits for the session data. Some
 * tests also call the server directly with the account's token, to change its config or to confirm
 * what the app did.
 */
package com.zaltavik.mouta;

import static com.zaltavik.mouta.Stub.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.ui.AccountDialogTask;
import app.ui.ActivityTracker;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 to 11 and 17 to 20: the home screen, its cards and bell, the settings panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A fresh server for each test.
     */
    @Before
    public void start() throws Exception {
        Stub.server();
    }

    /** Opens the launcher with the saved session, which goes on home. */
    HomeActivity home() throws Exception {
        // AuthActivity finds the saved session and starts home; Stub.next returns the screen it
        // started.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        HomeActivity home = Stub.next(auth, HomeActivity.class);
        // Waits for the session data, which later assertions read.
        Stub.until(() -> home.sessionJson != null);
        return home;
    }

    @Test
    public void showsThePlanAndTheBell() throws Exception {
        Stub.signIn("plan");
        HomeActivity home = home();
        TextView status = home.findViewById(R.id.home_status);
        // Whole minutes left, by integer division: 1799 s shows as 29.
        int left = home.sessionJson.getInt("remainingSeconds") / 60;
        assertTrue(status.getText().toString().startsWith(home.getString(R.string.plans_free, left)));
        home.findViewById(R.id.home_bell).performClick();
        // The bell opens a dialog, taken as the latest one shown.
        Dialog bell = ShadowDialog.getLatestDialog();
        assertTrue(bell.isShowing());
        assertTrue(Stub.shows(bell.getWindow().getDecorView(), home.getString(R.string.bell_title)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeScreenShowsKozi() throws Exception {
        Stub.signIn("shot");
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        // Draws the laid-out window into a bitmap; native graphics mode makes the drawing produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Saves the picture to target/home.png so it can be looked at by hand.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View kozi = home.findViewById(R.id.home_kozi);
        // Made invisible but still laid out, so the redraw differs only where the view was.
        kozi.setVisibility(View.INVISIBLE);
        Bitmap bare = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bare));
        int changed = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                changed += shot.getPixel(x, y) != bare.getPixel(x, y) ? 1 : 0;
            }
        }
        // More than a tenth of the view's area must change: a 200 by 200 view needs over 4000
        // changed pixels.
        assertTrue("Kozi is not on the home screen", changed > kozi.getWidth() * kozi.getHeight() / 10);
    }

    @Test
    public void cardsOpenTheirScreens() throws Exception {
        Stub.signIn("cards");
        HomeActivity home = home();
        // A regular account does not see the admin card.
        assertEquals(View.GONE, home.findViewById(R.id.home_admin).getVisibility());
        // Cards and screens pair by index; each click must start the matching screen.
        int[] cards = {R.id.home_free, R.id.home_dialog, R.id.home_exam, R.id.home_partner, R.id.home_plans};
        Class<?>[] screens = {MainActivity.class, ThemesActivity.class, ExamActivity.class, PartnerActivity.class, PlansActivity.class};
        for (int i = 0; i < cards.length; i++) {
            home.findViewById(cards[i]).performClick();
            assertNotNull(screens[i].getSimpleName(), Stub.started(home, screens[i]));
        }
        // An admin account sees the admin card and can open it.
        Stub.signIn(Stub.ADMIN);
        HomeActivity admin = home();
        assertEquals(View.VISIBLE, admin.findViewById(R.id.home_admin).getVisibility());
        admin.findViewById(R.id.home_admin).performClick();
        assertNotNull(Stub.started(admin, AdminActivity.class));
    }

    @Test
    public void settingsAreSavedAndApplied() throws Exception {
        Stub.signIn("settings");
        // The controller is kept so home can be paused, stopped and restarted like a return by
        // back.
        ActivityController<HomeActivity> back = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity start = back.get();
        start.findViewById(R.id.home_free).performClick();
        // Home leaves the foreground before the talk screen is taken.
        back.pause().stop();
        MainActivity home = Stub.next(start, MainActivity.class);
        home.findViewById(R.id.talk_menu).performClick();
        home.findViewById(R.id.level_a2).performClick();
        home.findViewById(R.id.personality_serious).performClick();
        home.findViewById(R.id.voice_female).performClick();
        ((Switch) home.findViewById(R.id.transcription)).setChecked(true);
        ((Switch) home.findViewById(R.id.spicy)).setChecked(true);
        SeekBar speed = home.findViewById(R.id.speed);
        // Progress 0 is the slowest step, so the saved speed is below 1 and the label is the first
        // speed label.
        speed.setProgress(0);
        // Saving happens when the touch stops, so the listener is called by hand.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        SharedPreferences prefs = home.getSharedPreferences("mouta", 0);
        assertEquals("A2", prefs.getString("level", null));
        assertEquals("serious", prefs.getString("personality", null));
        assertEquals("female", prefs.getString("voice", null));
        assertTrue(prefs.getBoolean("transcription", false));
        assertTrue(prefs.getBoolean("spicy", false));
        assertTrue(prefs.getFloat("speed", 1f) < 1f);
        assertEquals(home.getResources().getStringArray(R.array.speed_labels)[0], ((TextView) home.findViewById(R.id.speed_value)).getText().toString());
        // Back on Home, which recreates itself: the panel shows the new values and saves no old ones.
        back.restart();
        // Home recreates itself as it restarts; this waits until the controller holds the new
        // instance.
        Stub.until(() -> back.get() != start);
        HomeActivity again = back.get();
        assertTrue("Home did not recreate itself", again != start);
        // Every choice made on the talk screen is checked in the recreated panel.
        for (int id : new int[]{R.id.level_a2, R.id.personality_serious, R.id.voice_female, R.id.transcription, R.id.spicy}) {
            assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
        }
        assertEquals(home.getResources().getStringArray(R.array.speed_labels)[0], ((TextView) again.findViewById(R.id.speed_value)).getText().toString());
        // One string compares all five saved values at once.
        assertEquals("A2 serious female true true", prefs.getString("level", null) + " " + prefs.getString("personality", null) + " "
                + prefs.getString("voice", null) + " " + prefs.getBoolean("transcription", false) + " " + prefs.getBoolean("spicy", false));
    }

    @Test
    public void accountTabShowsTheIdAndLinks() throws Exception {
        String token = Stub.signIn("links");
        HomeActivity home = home();
        TextView id = home.findViewById(R.id.account_id);
        // The id arrives from the server; once loaded it starts with KZ-.
        Stub.until(() -> id.getText().toString().startsWith("KZ-"));
        assertEquals(Stub.call("GET", "/account/me", null, token).getString("id"), id.getText().toString());
        // Tapping the id copies it to the clipboard.
        id.performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        home.findViewById(R.id.account_referral).performClick();
        assertNotNull(Stub.started(home, ReferralActivity.class));
        home.findViewById(R.id.account_plans).performClick();
        assertNotNull(Stub.started(home, PlansActivity.class));
        // The contact button starts a view intent, whose data is compared as it is given.
        home.findViewById(R.id.account_whatsapp).performClick();
        assertEquals("https://wa.me/15555550123", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownKeyIsSavedAndRemoved() throws Exception {
        String admin = Stub.account(Stub.ADMIN);
        // Reads the whole config, sets only ownKeysEnabled and posts it back, so the other
        // settings stay as they were.
        JSONObject config = Stub.call("GET", "/admin/overview", null, admin).getJSONObject("config").put("ownKeysEnabled", true);
        Stub.call("POST", "/admin/config", config, admin);
        String token = Stub.signIn("key");
        HomeActivity home = home();
        // The key card shows once the enabled flag has reached the app.
        Stub.until(() -> home.findViewById(R.id.account_key_card).getVisibility() == View.VISIBLE);
        ((TextView) home.findViewById(R.id.account_key_field)).setText("sk-test-0123456789abcdefghij");
        home.findViewById(R.id.account_key_save).performClick();
        // Save is disabled while its request runs; enabled again means it has finished.
        Stub.until(() -> home.findViewById(R.id.account_key_save).isEnabled());
        // The server reports only the key's last four characters.
        assertEquals("ghij", Stub.call("GET", "/account/key", null, token).getString("last4"));
        home.findViewById(R.id.account_key_remove).performClick();
        Stub.until(() -> home.findViewById(R.id.account_key_save).isEnabled());
        // After removal, last4 is null.
        assertTrue(Stub.call("GET", "/account/key", null, token).isNull("last4"));
    }

    @Test
    public void logsOut() throws Exception {
        String token = Stub.signIn("logout");
        HomeActivity home = home();
        home.findViewById(R.id.logout).performClick();
        // Logging out starts the sign-in screen and clears the saved token.
        assertNotNull(Stub.started(home, AuthActivity.class));
        assertEquals(null, home.getSharedPreferences("mouta", 0).getString("session_token", null));
        // The server may reject the token only a little later; an error during that time counts as
        // not yet.
        Stub.until(() -> {
            try {
                return "unauthorized".equals(Stub.call("GET", "/account/me", null, token).optString("error"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("unauthorized", Stub.call("GET", "/account/me", null, token).optString("error"));
    }

    @Test
    public void accountInUseOffersRetryAndLogout() throws Exception {
        Stub.signIn("inuse");
        HomeActivity home = home();
        // Runs the account-in-use task directly; it shows its dialog through ActivityTracker.
        new AccountDialogTask(0).run();
        Dialog dialog = ActivityTracker.currentDialog;
        assertTrue(dialog.isShowing());
        Button retry = (Button) find(dialog.getWindow().getDecorView(), home.getString(R.string.account_in_use_retry));
        retry.performClick();
        // Retry is disabled right after the tap, until the dialog closes.
        assertFalse(retry.isEnabled());
        Stub.until(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // A second run of the task tests the logout path.
        new AccountDialogTask(0).run();
        Dialog again = ActivityTracker.currentDialog;
        find(again.getWindow().getDecorView(), home.getString(R.string.account_in_use_logout)).performClick();
        // Logout from the dialog starts the sign-in screen and clears the saved token.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(null, home.getSharedPreferences("mouta", 0).getString("session_token", null));
    }

}
