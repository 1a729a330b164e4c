/*
 * Checks the plans screen and the referral screen against the stub server, with a fresh signed-in
 * account for each test. plans opens the plans screen from its card on Home and waits until the
 * first plan label is read; referral goes on from there through the settings menu's account tab.
 * Server-side facts such as payments and earnings are set with TestState, and the screen is then
 * re-created, resumed or reloaded so it reads them again. Each action is checked through the toast
 * that answers it, collected by toast, together with the screen's text and the server's billing or
 * referral replies.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltavik.mouta.stubs.TestState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 37 to 43: the plans from the home card, the referral screen from the settings panel. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {
    /**
     * The account's email, used to set its payments and earnings with TestState.
     */
    String email;
    String token;

    @Before
    public void open() throws Exception {
        Stub.server();
        email = Stub.email("plans");
        token = Stub.signIn(email);
    }

    /** The plans screen, opened from its card on Home, with its labels in. */
    PlansActivity plans() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_plans).performClick();
        PlansActivity plans = Stub.next(home, PlansActivity.class);
        // The label shows a price in Ar only once the plans have been read, so this waits for
        // that.
        Stub.until(() -> label(plans, R.id.plan_h1).contains("Ar"));
        return plans;
    }

    /** The referral screen, opened from the settings panel of the plans screen. */
    ReferralActivity referral() throws InterruptedException {
        PlansActivity plans = plans();
        plans.findViewById(R.id.menu).performClick();
        plans.findViewById(R.id.tab_account).performClick();
        // The referral entry must be visible on the account tab before it is tapped.
        assertTrue(plans.findViewById(R.id.account_referral).isShown());
        plans.findViewById(R.id.account_referral).performClick();
        ReferralActivity referral = Stub.next(plans, ReferralActivity.class);
        // The container fills only after the referral data arrives.
        Stub.until(() -> referral.container.getChildCount() > 0);
        return referral;
    }

    static String label(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, the root included; matches of type are appended to out in tree order, and out
     * is returned.
     */
    static <T extends View> List<T> all(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    static Button button(View root, String text) {
        for (Button b : all(root, Button.class, new ArrayList<>())) {
            // A prefix match, so a short text such as "15 min par jour" finds a button whose label
            // goes on with the price; the first in tree order wins.
            if (b.getText().toString().startsWith(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static View dialog() {
        // Assumes a dialog has been shown; it returns the latest one even if it is already
        // dismissed.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps and waits for the toast that answers. */
    static String toast(View button) throws InterruptedException {
        // Resetting first keeps an earlier toast from satisfying the wait.
        ShadowToast.reset();
        button.performClick();
        Stub.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void plansShowTimePriceAndDaysWithTheCurrentOneMarked() throws Exception {
        PlansActivity plans = plans();
        assertEquals("15 min par jour · 15,000 Ar · 30 jours", label(plans, R.id.plan_h1));
        assertEquals("1 h par jour · 40,000 Ar · 30 jours", label(plans, R.id.plan_h3));
        // A new account is on the free plan, with its daily minutes left shown.
        assertTrue(label(plans, R.id.plans_status).startsWith("Formule gratuite : encore 10 min aujourd'hui."));
        // Records plan h2 as paid without lifetime; the same call with true makes it lifetime
        // below.
        TestState.pay(Stub.server, email, "h2", false);
        // A new screen instance reads the billing status afresh and marks the current plan.
        ActivityController<PlansActivity> again = Robolectric.buildActivity(PlansActivity.class).setup();
        Stub.until(() -> label(again.get(), R.id.plan_h2).startsWith("✓"));
        assertEquals("✓ 30 min par jour · 25,000 Ar · 30 jours", label(again.get(), R.id.plan_h2));
        assertTrue(label(again.get(), R.id.plans_status).startsWith("Abonnement : 30 min par jour"));
        // Lifetime hides the buttons and the note, read again on resume.
        TestState.pay(Stub.server, email, "h2", true);
        // Pausing and resuming makes the screen read the status again.
        again.pause().resume();
        Stub.until(() -> again.get().findViewById(R.id.plan_h1).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.get().findViewById(R.id.plans_note).getVisibility());
        assertEquals(plans.getString(R.string.plans_lifetime), label(again.get(), R.id.plans_status));
    }

    @Test
    public void buyingOpensTheCheckoutPageAndStaysUnpaid() throws Exception {
        PlansActivity plans = plans();
        plans.findViewById(R.id.plan_h2).performClick();
        // While the checkout is being prepared the tapped plan shows a preparing label and the
        // other plans stop taking taps.
        assertEquals(plans.getString(R.string.plans_preparing), label(plans, R.id.plan_h2));
        assertFalse(plans.findViewById(R.id.plan_h1).isClickable());
        Intent[] page = new Intent[1];
        Stub.until(() -> (page[0] = shadowOf(plans).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The page's URL ends with the plan and its amount: h2 and 25000, matching the 25,000 Ar
        // label.
        assertTrue(page[0].getDataString(), page[0].getDataString().matches("https://.*plan=h2&amountAr=25000"));
        assertEquals("30 min par jour · 25,000 Ar · 30 jours", label(plans, R.id.plan_h2));
        assertTrue(plans.findViewById(R.id.plan_h1).isClickable());
        // Opening the checkout page does not pay: the account is still free.
        assertEquals("free", Stub.call("GET", "/billing/status", null, token).getString("kind"));
        // No checkout for a plan the service refuses (here: lifetime since the screen was read).
        TestState.pay(Stub.server, email, "h1", true);
        // The refusal shows an error toast and puts the plan's label back.
        assertEquals(plans.getString(R.string.plans_payment_error), toast(plans.findViewById(R.id.plan_h3)));
        assertEquals("1 h par jour · 40,000 Ar · 30 jours", label(plans, R.id.plan_h3));
    }

    @Test
    public void referralShowsMyCodeBalanceAndStats() throws Exception {
        String code = Stub.call("GET", "/referral", null, token).getString("code");
        String friend = Stub.email("friend");
        // Registers a second account with this account's code, so the screen counts one referral.
        Stub.call("POST", "/auth/register", new JSONObject().put("email", friend).put("password", "geheim123").put("device", "other").put("referral", code), null);
        ReferralActivity referral = referral();
        for (String text : new String[]{code, "Tu gagnes 20 % de ce que paient tes filleuls pendant 6 mois.", "0 Ar", "1 filleul",
                "Gagné : 0 Ar", "En attente de validation : 0 Ar", "Déjà retiré : 0 Ar", "Entre son code de parrainage"}) {
            assertTrue(text, Stub.shows(referral, text));
        }
    }

    @Test
    public void myCodeIsSharedAndCopied() throws Exception {
        String code = Stub.call("GET", "/referral", null, token).getString("code");
        ReferralActivity referral = referral();
        button(referral.container, "Partager").performClick();
        // Sharing goes through a chooser that wraps the send intent carrying the text.
        Intent chooser = shadowOf(referral).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the code and the server's address.
        assertEquals("Apprends l'allemand en parlant avec Kozi ! Inscris-toi avec mon code " + code + " et reçois 3 jours offerts : "
                + Stub.server.url() + "/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Copié : " + code, toast(button(referral.container, "Copier")));
        // Copying puts exactly the code on the clipboard.
        assertEquals(code, referral.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aReferrersCodeIsAttachedAfterSignUp() throws Exception {
        String mine = Stub.call("GET", "/referral", null, token).getString("code");
        String theirs = Stub.call("GET", "/referral", null, Stub.account(Stub.email("sponsor"))).getString("code");
        ReferralActivity referral = referral();
        // The first EditText on the screen is the sponsor code field.
        EditText field = all(referral.container, EditText.class, new ArrayList<>()).get(0);
        field.setText("ZZZZZZ");
        assertEquals(referral.getString(R.string.error_referral_unknown), toast(button(referral.container, "Valider")));
        field.setText(mine);
        assertEquals(referral.getString(R.string.error_referral_self), toast(button(referral.container, "Valider")));
        // The sponsor's code padded with spaces and in lower case is still accepted.
        field.setText(" " + theirs.toLowerCase() + " ");
        assertEquals(referral.getString(R.string.referral_attach_done), toast(button(referral.container, "Valider")));
        // The sponsor line appears only once the screen has read the referral data again.
        Stub.until(() -> Stub.shows(referral, "Ton parrain : " + theirs));
        assertTrue(Stub.shows(referral, "Ton parrain : " + theirs));
    }

    @Test
    public void coinsAreRedeemedOnlyWithEnoughBalance() throws Exception {
        ReferralActivity referral = referral();
        button(referral.container, "Échanger").performClick();
        assertTrue(Stub.shows(dialog(), "1 h par jour · 40,000 Ar"));
        // With a balance of 0 Ar, the 15 min plan at 15,000 Ar is short by exactly 15,000 Ar.
        assertEquals("Il te manque 15,000 Ar pour cette formule.", toast(button(dialog(), "15 min par jour")));
        // With the coins, the plan is taken off the balance and given for the subscription's days.
        TestState.earn(Stub.server, email, 30000);
        // The old dialog is dismissed before reloading, so the next one is the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        referral.loadReferral();
        Stub.until(() -> Stub.shows(referral, "30,000 Ar"));
        button(referral.container, "Échanger").performClick();
        Dialog redeem = ShadowDialog.getLatestDialog();
        // 30,000 Ar minus the 15,000 Ar plan leaves 15,000 Ar, shown once the screen reloads.
        assertEquals(referral.getString(R.string.referral_redeem_done), toast(button(dialog(), "15 min par jour")));
        assertFalse(redeem.isShowing());
        Stub.until(() -> Stub.shows(referral, "15,000 Ar"));
        JSONObject status = Stub.call("GET", "/billing/status", null, token);
        assertEquals("paid h1", status.getString("kind") + " " + status.getString("plan"));
        // 86,400,000 ms is one day, so the plan must run for more than 29 days from now.
        assertTrue(status.getLong("paidUntil") > System.currentTimeMillis() + 29 * 86_400_000L);
        assertEquals(15000, Stub.call("GET", "/referral", null, token).getLong("balanceAr"));
        // The balance spent elsewhere since the screen was read: the server re-checks it.
        button(referral.container, "Échanger").performClick();
        // The whole 15,000 Ar is withdrawn directly on the server while the dialog still shows the
        // old balance, so the server's own check refuses the plan and the dialog stays open.
        Stub.call("POST", "/referral/withdraw", new JSONObject().put("amountAr", 15000).put("method", "mvola").put("phone", "0341234567").put("name", "Rasoa"), token);
        assertEquals(referral.getString(R.string.referral_error_not_enough), toast(button(dialog(), "15 min par jour")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWithdrawalIsAskedForToMobileMoney() throws Exception {
        ReferralActivity referral = referral();
        button(referral.container, "Retirer").performClick();
        // Below the 5,000 Ar minimum, the dialog only explains the limit, with the current balance
        // of 0 Ar.
        assertTrue(Stub.shows(dialog(), "Le retrait est possible à partir de 5,000 Ar. Ton solde : 0 Ar."));
        ShadowDialog.getLatestDialog().dismiss();
        TestState.earn(Stub.server, email, 12000);
        referral.loadReferral();
        Stub.until(() -> Stub.shows(referral, "12,000 Ar"));
        button(referral.container, "Retirer").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        List<EditText> fields = all(dialog(), EditText.class, new ArrayList<>());
        // Fields come in order amount, phone, name, and the amount starts at the whole 12,000 Ar
        // balance.
        assertEquals("12000", fields.get(0).getText().toString());
        Button send = button(dialog(), "Envoyer");
        fields.get(0).setText("1000");
        // 1000 is under the 5,000 Ar minimum, and 13000 is over the 12,000 Ar balance.
        assertEquals("Le retrait minimum est de 5,000 Ar.", toast(send));
        fields.get(0).setText("13000");
        assertEquals(referral.getString(R.string.referral_error_not_enough), toast(send));
        fields.get(0).setText("6000");
        fields.get(1).setText("12");
        assertEquals(referral.getString(R.string.referral_error_phone), toast(send));
        // A phone number with spaces is accepted, so the next error is the empty name.
        fields.get(1).setText("034 12 345 67");
        assertEquals(referral.getString(R.string.referral_error_name), toast(send));
        fields.get(2).setText("Rasoa Be");
        // Checks the radio button with id 2; the server then records the method read back below.
        all(dialog(), RadioGroup.class, new ArrayList<>()).get(0).check(2);
        assertEquals(referral.getString(R.string.referral_withdraw_done), toast(send));
        assertFalse(form.isShowing());
        // The request shows in the list as pending, with its amount.
        Stub.until(() -> Stub.shows(referral, "6,000 Ar · En attente"));
        JSONObject asked = Stub.call("GET", "/referral", null, token).getJSONArray("withdrawals").getJSONObject(0);
        assertEquals("orange 0341234567 Rasoa Be", asked.getString("method") + " " + asked.getString("phone") + " " + asked.getString("name"));
        // One request at a time.
        button(referral.container, "Retirer").performClick();
        // A second request is refused while the first one is still pending.
        assertEquals(referral.getString(R.string.referral_error_pending), toast(button(dialog(), "Envoyer")));
    }
}
