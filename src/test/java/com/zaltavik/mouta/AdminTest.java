/*
 * Exercises the admin console, reached from the home's admin card while Stub.ADMIN is signed in,
 * against the stub server. console() opens home, waits for the card, clicks it and waits for the
 * console's config. tab, find, input, card and cell then reach views by label text and by child
 * position, so they depend on the order of the container's children. click clears toasts, clicks,
 * and waits for a toast and for the progress view to hide. Results are checked on screen and again
 * through the admin API with the same token, via overview() and user(). Tests that change
 * server-wide settings post the earlier values back.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavik.mouta.stubs.TestState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 44 to 50: the admin console, opened from the home card, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    String token;
    /**
     * The console last opened by console(); every helper reads from this field, so after console()
     * runs for another account the helpers look at that account's screen.
     */
    AdminActivity admin;

    @Before
    public void open() throws Exception {
        Stub.server();
        token = Stub.signIn(Stub.ADMIN);
    }

    /** Home, then its admin card, as the device opens them; the console once its overview is in. */
    AdminActivity console() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card is only clicked once it is visible, so the click reaches a view the user could
        // actually tap.
        Stub.until(() -> home.findViewById(R.id.home_admin).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.home_admin).performClick();
        admin = Stub.next(home, AdminActivity.class);
        // A non-null config marks the overview reply as applied, so tabs built from it have data.
        Stub.until(() -> admin.getConfig() != null);
        return admin;
    }

    void tab(int id) {
        admin.findViewById(id).performClick();
    }

    /** The first text view in the console showing exactly this string. */
    TextView find(int res) {
        return Stub.find(admin.getContainer(), admin.getString(res));
    }

    /** The input placed right after this label. */
    EditText input(int label) {
        TextView view = find(label);
        ViewGroup parent = (ViewGroup) view.getParent();
        // Relies on the input being the very next child after its label in the same parent; if the
        // layout changes, the cast or the index fails.
        return (EditText) parent.getChildAt(parent.indexOfChild(view) + 1);
    }

    /** Clicks, then waits for the toast and for the overview it may reload; returns the toast. */
    String click(View view) throws InterruptedException {
        ShadowToast.reset();
        view.performClick();
        // Resetting first keeps a toast from an earlier click from ending the wait early, and the
        // progress condition covers actions that reload the overview after their toast.
        Stub.until(() -> ShadowToast.getLatestToast() != null && admin.getProgress().getVisibility() != View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    View dialog() {
        // The decor view of the latest dialog, so searches cover the whole dialog window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The user's card on the users tab, or null. */
    View card(String email) {
        // On the users tab the tests treat child 0 of the container as the filter toggle, child 1
        // as the search field and child 3 as the list of cards.
        ViewGroup list = (ViewGroup) admin.getContainer().getChildAt(3);
        // Returns the first card whose subtree shows the email; a second card with the same text
        // would never be reached.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Stub.shows(list.getChildAt(i), email)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    JSONObject overview() throws Exception {
        // Reads the server's view with the admin token, independent of what the console shows.
        return Stub.call("GET", "/admin/overview", null, token);
    }

    JSONObject user(String email) throws Exception {
        // Linear scan of the overview's users by exact email; returns null when none matches.
        JSONArray users = overview().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The figure of the summary cell with this label. */
    String cell(int label) {
        // The figure is the second child of the label's parent; the label is found by its exact
        // localized text.
        return ((TextView) ((ViewGroup) find(label).getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void overviewLoadsAndRefreshes() throws Exception {
        console();
        JSONObject o = overview();
        // The cell reads verified over total, e.g. 4 verified of 6 accounts shows "4 / 6".
        assertEquals(o.getInt("verifiedUsers") + " / " + o.getInt("totalUsers"), cell(R.string.admin_total_users));
        assertTrue(Stub.shows(admin, admin.getString(R.string.admin_keys_none)));
        // The flagged count is taken from the screen before the new account exists; parseInt fails
        // if the cell is not a plain integer.
        int flagged = Integer.parseInt(cell(R.string.admin_flagged));
        String email = Stub.email("flagged");
        Stub.account(email);
        // Stub.account makes a verified account, and three violations make it count as flagged, so
        // after the refresh "4 / 6" becomes "5 / 7" and the flagged figure rises by one.
        TestState.violate(Stub.server, email, 3);
        admin.findViewById(R.id.admin_refresh).performClick();
        Stub.until(() -> admin.getProgress().getVisibility() == View.GONE);
        assertEquals((o.getInt("verifiedUsers") + 1) + " / " + (o.getInt("totalUsers") + 1), cell(R.string.admin_total_users));
        assertEquals(String.valueOf(flagged + 1), cell(R.string.admin_flagged));
        // The session ended elsewhere: the next refresh signs out.
        Stub.call("POST", "/auth/logout", new JSONObject(), token);
        admin.findViewById(R.id.admin_refresh).performClick();
        Stub.until(() -> shadowOf(admin).peekNextStartedActivity() != null);
        assertNotNull(Stub.started(admin, AuthActivity.class));
        assertNull(admin.store.getSessionToken());
    }

    @Test
    public void usersAreListedSearchedFilteredAndOpened() throws Exception {
        String present = Stub.email("present"), absent = Stub.email("absent");
        Stub.account(present);
        // Registered but never verified, so this account only shows while unverified accounts are
        // listed.
        Stub.call("POST", "/auth/register", new JSONObject().put("email", absent).put("password", "geheim123"), null);
        console();
        tab(R.id.admin_tab_users);
        assertTrue(Stub.shows(card(absent), admin.getString(R.string.admin_not_verified)));
        // After one click on child 0 the screen shows the filter_all text and the unverified card
        // is gone while the verified one stays.
        admin.getContainer().getChildAt(0).performClick();
        assertTrue(Stub.shows(admin, admin.getString(R.string.admin_users_filter_all)));
        assertNull(card(absent));
        assertNotNull(card(present));
        ((EditText) admin.getContainer().getChildAt(1)).setText(present.toUpperCase());
        assertEquals(1, ((ViewGroup) admin.getContainer().getChildAt(3)).getChildCount());
        card(present).performClick();
        assertTrue(Stub.shows(dialog(), present));
        // The dialog must show the publicId from the API, formatted through admin_user_id.
        assertTrue(Stub.shows(dialog(), admin.getString(R.string.admin_user_id, user(present).getString("publicId"))));
        assertTrue(Stub.shows(dialog(), admin.getString(R.string.admin_kind_free)));
    }

    @Test
    public void userIsWarnedSuspendedBlockedRestoredAndForgiven() throws Exception {
        String email = Stub.email("unruly");
        Stub.account(email);
        TestState.violate(Stub.server, email, 2);
        console();
        // Each row pairs the action button's label with the toast it must produce, and status
        // holds the server status expected after the step with the same index.
        int[][] steps = {
            {R.string.admin_action_warn, R.string.admin_done_warn},
            {R.string.admin_action_suspend, R.string.admin_done_suspend},
            {R.string.admin_action_restore, R.string.admin_done_restore},
            {R.string.admin_action_block, R.string.admin_done_block},
            {R.string.admin_action_restore, R.string.admin_done_restore},
            {R.string.admin_action_forgive, R.string.admin_done_forgive},
        };
        String[] status = {"active", "suspended", "active", "blocked", "active", "active"};
        for (int i = 0; i < steps.length; i++) {
            tab(R.id.admin_tab_users);
            card(email).performClick();
            // The users tab and the card are opened again on every step, so each action is found
            // in a fresh dialog.
            assertEquals(admin.getString(steps[i][1]), click(Stub.find(dialog(), admin.getString(steps[i][0]))));
            JSONObject u = user(email);
            assertEquals(status[i], u.getString("status"));
            if (i == 0) {
                assertEquals(1, u.getInt("warnings"));
            } else if (i == 1) {
                // A suspension lasts seven days: until minus now must be 7 × 86,400,000 =
                // 604,800,000 ms, give or take 60,000 ms.
                assertEquals(7 * 86_400_000L, u.getLong("until") - System.currentTimeMillis(), 60_000);
                // admin_status_suspended is formatted with an empty argument, so only its fixed
                // part is matched.
                assertTrue(Stub.shows(card(email), admin.getString(R.string.admin_status_suspended, "")));
            } else if (i == 3) {
                assertTrue(Stub.shows(card(email), admin.getString(R.string.admin_status_blocked)));
            }
        }
        // Forgive must clear both counts: two violations and one warning before, a sum of 0 after.
        assertEquals(0, user(email).getInt("violations") + user(email).getInt("warnings"));
        tab(R.id.admin_tab_users);
        // The card must no longer carry the line for two violations.
        assertFalse(Stub.shows(card(email), admin.getString(R.string.admin_violations, 2)));
    }

    @Test
    public void paymentsAreListed() throws Exception {
        String email = Stub.email("payer");
        Stub.account(email);
        // One payment is recorded for this account, with plan "h2" and false as its last argument.
        TestState.pay(Stub.server, email, "h2", false);
        console();
        tab(R.id.admin_tab_payments);
        // The payment card is the parent of the text view showing the email.
        View card = (View) Stub.find(admin.getContainer(), email).getParent();
        assertTrue(Stub.shows(card, AdminActivity.formatPrice(25000)));
        assertTrue(Stub.shows(card, " · formule 2 · -"));
    }

    @Test
    public void referralWithdrawalsAreSettledAndItsSettingsSaved() throws Exception {
        String referrer = Stub.email("referrer"), referee = Stub.email("referee");
        String rToken = Stub.account(referrer);
        String code = Stub.call("GET", "/referral", null, rToken).getString("code");
        // The referee registers with the referrer's code from another device label, which makes
        // the referee count of 1 in the top line.
        Stub.call("POST", "/auth/register", new JSONObject().put("email", referee).put("password", "geheim123").put("referral", code).put("device", "d2"), null);
        // The referrer earns 10,000,000, which the top line shows twice through formatPrice.
        TestState.earn(Stub.server, referrer, 10_000_000);
        // Other tests' withdrawals are settled first, so this referrer's is the one shown.
        JSONArray others = overview().getJSONObject("referral").getJSONArray("withdrawals");
        for (int i = 0; i < others.length(); i++) {
            Stub.call("POST", "/admin/referral", new JSONObject().put("id", others.getJSONObject(i).getString("id")).put("action", "paid"), token);
        }
        JSONObject withdraw = new JSONObject().put("amountAr", 5000).put("method", "orange").put("phone", "0341234567").put("name", "Rado");
        console();
        int[] buttons = {R.string.admin_referral_reject, R.string.admin_referral_mark_paid};
        String[] notes = {"sans pièce", "OR-77"};
        // Two rounds: the first withdrawal is rejected with a note and the second is marked paid.
        // Each round posts a new withdrawal (no "error" in the reply) and refreshes the console so
        // it is listed.
        for (int i = 0; i < 2; i++) {
            assertNull(Stub.call("POST", "/referral/withdraw", withdraw, rToken).optString("error", null));
            admin.findViewById(R.id.admin_refresh).performClick();
            Stub.until(() -> admin.getProgress().getVisibility() != View.VISIBLE);
            tab(R.id.admin_tab_referral);
            assertTrue(Stub.shows(admin, admin.getString(R.string.admin_referral_top_line, code, 1, AdminActivity.formatPrice(10_000_000), AdminActivity.formatPrice(10_000_000))));
            find(buttons[i]).performClick();
            // The dialog's confirm button has the same label as the tab's button, and the note
            // field is the first child of its parent.
            TextView confirm = Stub.find(dialog(), admin.getString(buttons[i]));
            ((EditText) ((ViewGroup) confirm.getParent()).getChildAt(0)).setText(notes[i]);
            assertEquals(admin.getString(R.string.admin_saved), click(confirm));
        }
        // Settled withdrawals list their status and note joined by " · ".
        assertTrue(Stub.shows(admin, admin.getString(R.string.referral_status_rejected) + " · sans pièce"));
        assertTrue(Stub.shows(admin, admin.getString(R.string.referral_status_paid) + " · OR-77"));
        // Settings: an out-of-range percent is refused, a valid one stored, then the old one put back.
        input(R.string.admin_referral_percent).setText("150");
        // 150 is refused as out of range, 25 is saved, and the referrer's GET /referral confirms
        // that the server now holds 25.
        assertEquals(admin.getString(R.string.admin_referral_error_percent), click(find(R.string.admin_save)));
        input(R.string.admin_referral_percent).setText("25");
        assertEquals(admin.getString(R.string.admin_saved), click(find(R.string.admin_save)));
        assertEquals(25, Stub.call("GET", "/referral", null, rToken).getInt("percent"));
        input(R.string.admin_referral_percent).setText("20");
        assertEquals(admin.getString(R.string.admin_saved), click(find(R.string.admin_save)));
    }

    @Test
    public void settingsAreSavedOrTheirErrorsShown() throws Exception {
        console();
        // The config is snapshotted before any change and posted back at 399, before the
        // assertions, so a failed assertion still leaves the server's config as it was.
        JSONObject before = overview().getJSONObject("config");
        tab(R.id.admin_tab_settings);
        TextView forced = find(R.string.admin_update_forced);
        // The forced-update toggle is used only once enabled; the check at 402 shows that tapping
        // it sets minVersionCode to the server's current versionCode.
        Stub.until(forced::isEnabled);
        int[][] errors = {{R.string.admin_free_amount, R.string.admin_error_free}, {R.string.admin_plan_price, R.string.admin_error_plan},
            {R.string.admin_days, R.string.admin_error_days}, {R.string.admin_trial_days, R.string.admin_error_trial},
            {R.string.admin_lifetime, R.string.admin_error_emails}};
        // Each settings field in turn gets "x", and save must be refused with that field's error.
        // The original text goes back before the next field, so only one field is bad at a time.
        for (int[] error : errors) {
            String kept = input(error[0]).getText().toString();
            input(error[0]).setText("x");
            assertEquals(admin.getString(error[1]), click(find(R.string.admin_save)));
            input(error[0]).setText(kept);
        }
        input(R.string.admin_trial_days).setText("12");
        // Two emails on separate lines make a lifetimeEmails array of length 2.
        input(R.string.admin_lifetime).setText("vip1@kozi.test\nvip2@kozi.test");
        forced.performClick();
        assertEquals(admin.getString(R.string.admin_saved), click(find(R.string.admin_save)));
        assertEquals("12", input(R.string.admin_trial_days).getText().toString());
        JSONObject after = overview().getJSONObject("config");
        Stub.call("POST", "/admin/config", before, token);
        assertEquals(12, after.getInt("trialDays"));
        assertEquals(2, after.getJSONArray("lifetimeEmails").length());
        assertEquals(Stub.call("GET", "/version", null, null).getInt("versionCode"), after.getInt("minVersionCode"));
        // Plans and free settings are compared as JSON strings, so the save must leave them
        // untouched.
        assertEquals(before.getJSONObject("plans").toString(), after.getJSONObject("plans").toString());
        assertEquals(before.getJSONObject("free").toString(), after.getJSONObject("free").toString());
    }

    EditText collaboratorField() {
        TextView add = find(R.string.admin_collab_add);
        ViewGroup card = (ViewGroup) add.getParent();
        // The collaborator field is the child just before the add button in the same card.
        return (EditText) card.getChildAt(card.indexOfChild(add) - 1);
    }

    @Test
    public void collaboratorsAreAddedAndRemovedAndSeeTheRestrictedTabs() throws Exception {
        String helper = Stub.email("helper");
        Stub.account(helper);
        AdminActivity mine = console();
        tab(R.id.admin_tab_settings);
        // Three attempts line up with three toasts: "nobody" is not an email, the admin cannot add
        // themself, and the helper is added.
        String[] emails = {"nobody", Stub.ADMIN, helper};
        int[] toasts = {R.string.admin_collab_error_email, R.string.admin_collab_error_admin, R.string.admin_collab_added};
        for (int i = 0; i < 3; i++) {
            collaboratorField().setText(emails[i]);
            assertEquals(admin.getString(toasts[i]), click(find(R.string.admin_collab_add)));
        }
        // Rows are the "👤  " prefix plus the email; the same text finds the remove button at 441.
        assertTrue(Stub.shows(admin, "👤  " + helper));
        // The collaborator, on this device: the summary and users, no referral, settings or actions.
        Stub.signIn(helper);
        console();
        assertTrue(Stub.shows(admin, admin.getString(R.string.admin_online)));
        tab(R.id.admin_tab_referral);
        assertTrue(Stub.shows(admin, admin.getString(R.string.admin_denied)));
        tab(R.id.admin_tab_settings);
        assertTrue(Stub.shows(admin, admin.getString(R.string.admin_denied)));
        tab(R.id.admin_tab_users);
        card(helper).performClick();
        assertTrue(Stub.shows(dialog(), helper));
        // The helper's user dialog has no warn action.
        assertFalse(Stub.shows(dialog(), admin.getString(R.string.admin_action_warn)));
        // The admin again removes the collaborator.
        token = Stub.signIn(Stub.ADMIN);
        admin = mine;
        TextView row = Stub.find(admin.getContainer(), "👤  " + helper);
        assertEquals(admin.getString(R.string.admin_collab_removed), click(((ViewGroup) row.getParent()).getChildAt(1)));
        assertEquals(0, overview().getJSONArray("collaborators").length());
        assertFalse(Stub.shows(admin, "👤  " + helper));
    }
}
