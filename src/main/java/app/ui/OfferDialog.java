/*
 * Builds the app's character-themed dialogs and a plan label. showMoodDialog assembles a card in
 * code: a character over a backdrop, title, body, an optional extra view, an optional action
 * button and an optional dismiss link. It sizes the card to the screen and animates it in after
 * show. Callers pass a mask that resets chosen arguments to defaults. planLabel turns a plan reply
 * JSON into display text; the remaining helpers read a preference, animate views in or ask for the
 * quota dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;

import java.text.DateFormat;
import java.util.Date;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class OfferDialog {

    /** Libellé lisible de la formule d'abonnement. */
    public static String planLabel(Activity activity, JSONObject reply) {
        // Rounds remaining seconds up to whole minutes: 61 gives 2, 60 gives 1, and a missing
        // value gives 0.
        final int min = (reply.optInt("remainingSeconds") + 59) / 60;
        final String kind = reply.optString("kind");
        // Checks run in order: lifetime, paid, trial over, no remaining quota value meaning
        // unlimited, then the free label.
        if ("lifetime".equals(kind)) return activity.getString(R.string.plans_lifetime);
        if ("paid".equals(kind)) {
            // paidUntil is read as epoch milliseconds and formatted in the device's medium date
            // style.
            String until = DateFormat.getDateInstance(DateFormat.MEDIUM)
                .format(new Date(reply.optLong("paidUntil")));
            return activity.getString(R.string.plans_paid, SettingsUtils.formatDuration(reply.optInt("planSecondsPerDay")), min, until);
        }
        if (reply.optBoolean("trialOver")) return activity.getString(R.string.plans_trial_over);
        // isNull is also true when the key is absent, so a reply without remainingSeconds reads as
        // unlimited.
        if (reply.isNull("remainingSeconds")) return activity.getString(R.string.plans_free_unlimited);
        String label = activity.getString(R.string.plans_free, min);
        Integer trialDays = null;
        if (!reply.isNull("trialEndsAt") && reply.has("trialEndsAt") && !reply.optBoolean("trialOver")) {
            // Rounds the remaining time up to whole days: 36 hours gives 2 and exactly 24 hours
            // gives 1; an end already passed is clamped to 1 below.
            long ms = reply.optLong("trialEndsAt") - System.currentTimeMillis();
            trialDays = (int) ((ms + 86_399_999L) / 86_400_000L);
            if (trialDays < 1) trialDays = 1;
        }
        if (trialDays != null) {
            final int d = trialDays;
            // The quantity string picks its plural form from the day count and also inserts that
            // count.
            label += "\n" + activity.getResources().getQuantityString(R.plurals.plans_trial_left, d, d);
        }
        return label;
    }

    /**
     * Boîte de dialogue stylée « Kozi ». Tappe dehors / « Plus tard » pour fermer.
     * Les bits 0x10, 0x20, 0x40 et 0x80 de mask remettent respectivement ctaLabel, onCta,
     * laterLabel et extra à leur valeur par défaut.
     */
    public static Dialog showMoodDialog(Activity activity, Mood mood, String title, CharSequence text,
                                        String ctaLabel, Function0 onCta, String laterLabel, ViewGroup extra, int mask) {
        // Mask resets apply before anything else; for example 128 sets only 0x80 and clears extra,
        // and 192 also clears laterLabel.
        if ((mask & 0x10) != 0) ctaLabel = null;
        if ((mask & 0x20) != 0) onCta = new UnitSupplier(0);
        if ((mask & 0x40) != 0) laterLabel = null;
        if ((mask & 0x80) != 0) extra = null;
        // Returns null for a finishing activity, so callers must check the result before using it.
        if (activity.isFinishing()) return null;
        final float d = activity.getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(activity);
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // All sizes are dp times display density; at density 2, 22 dp becomes 44 px.
        int hp = (int) (22 * d);
        content.setPadding(hp, (int) (10 * d), hp, (int) (18 * d));
        content.setBackgroundResource(R.drawable.card_kozi);

        FrameLayout korwClip = new FrameLayout(activity);
        View blob = new View(activity);
        blob.setBackgroundResource(R.drawable.blob_kozi);
        int blobSize = (int) (150 * d);
        korwClip.addView(blob, new FrameLayout.LayoutParams(blobSize, blobSize, Gravity.CENTER));
        KoziView kozi = new KoziView(activity, null);
        kozi.setMood(mood);
        int koziSize = (int) (200 * d);
        korwClip.addView(kozi, new FrameLayout.LayoutParams(koziSize, koziSize, Gravity.CENTER));
        // The row height equals the character size, so the 150 dp backdrop sits centred behind the
        // 200 dp character.
        content.addView(korwClip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, koziSize));

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(21);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextColor(0xFF1E1338);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = (int) (6 * d);
        content.addView(titleView, tlp);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(15);
        textView.setTextColor(0xFF5B5470);
        textView.setGravity(Gravity.CENTER);
        textView.setLineSpacing(0, 1.15f);
        LinearLayout.LayoutParams xlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        xlp.topMargin = (int) (8 * d);
        content.addView(textView, xlp);

        if (extra != null) {
            LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            elp.topMargin = (int) (12 * d);
            content.addView(extra, elp);
        }

        if (ctaLabel != null) {
            Button cta = new Button(activity);
            cta.setText(ctaLabel);
            cta.setAllCaps(false);
            cta.setTextSize(16);
            cta.setTypeface(cta.getTypeface(), Typeface.BOLD);
            cta.setTextColor(Color.WHITE);
            cta.setBackgroundResource(R.drawable.button_kozi);
            cta.setStateListAnimator(null);
            blockTouches(cta);
            cta.setOnClickListener(new ClickListener(dialog, onCta, 6));
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (54 * d));
            clp.topMargin = (int) (18 * d);
            content.addView(cta, clp);
        }

        // Without laterLabel no dismiss link is added, and closing then depends on the dialog's
        // cancel setting.
        if (laterLabel != null) {
            TextView later = new TextView(activity);
            later.setText(laterLabel);
            later.setTextSize(15);
            later.setTypeface(later.getTypeface(), Typeface.BOLD);
            later.setTextColor(0xFF7C3AED);
            later.setGravity(Gravity.CENTER);
            later.setPadding(0, (int) (12 * d), 0, (int) (4 * d));
            later.setOnClickListener(new DialogDismissListener(dialog, 1));
            content.addView(later, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        dialog.setContentView(content);
        Window win = dialog.getWindow();
        // A transparent window background lets the card drawable define the visible shape.
        if (win != null) win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int sw = activity.getResources().getDisplayMetrics().widthPixels;
        // Width is the screen minus 32 dp, capped at 440 dp: at density 2 on a 720 px screen,
        // min(656, 880) gives 656 px.
        if (win != null) win.setLayout(Math.min(sw - (int) (32 * d), (int) (440 * d)), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Starts after show so it plays on the visible window: the card scales up from 85% and
        // fades in over 380 ms with overshoot.
        content.setScaleX(0.85f); content.setScaleY(0.85f); content.setAlpha(0f);
        content.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(380).setInterpolator(new OvershootInterpolator(2f)).start();
        kozi.triggerWave();

        return dialog;
    }

    /** Vrai si le réglage « voix » est la voix féminine. Lit tous les réglages ; seule la voix sert ici. */
    public static boolean isFemaleVoice(Context c) {
        // Only the voice value affects the result; it defaults to "male", and the result is true
        // only for exactly "female".
        SharedPreferences s = c.getSharedPreferences("mouta", Context.MODE_PRIVATE);
        s.getBoolean("transcription", false);
        Intrinsics.checkNotNull(s.getString("personality", "curious"));
        String voice = s.getString("voice", "male");
        Intrinsics.checkNotNull(voice);
        s.getFloat("speed", 1.0f);
        Intrinsics.checkNotNull(s.getString("level", "B1"));
        s.getBoolean("spicy", false);
        return voice.equals("female");
    }

    /** Fondu-glissé d'une vue à l'apparition (léger rebond). */
    public static void fadeInView(View v, long delay) {
        // The view starts transparent and 24 dp below its place, then returns over 420 ms after
        // the given delay.
        v.setAlpha(0f);
        v.setTranslationY(24 * v.getResources().getDisplayMetrics().density);
        v.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(420)
            .setInterpolator(new OvershootInterpolator(1.4f)).start();
    }

    /** Pose l'écouteur tactile de pression sur la vue. */
    public static void blockTouches(View v) {
        v.setOnTouchListener(new PressScaleTouchListener());
    }

    /**
     * Dialogue de quota atteint : Kozi content (formule payante) ou triste, avec un bouton d'action
     * et un bouton « Plus tard ».
     */
    public static void showQuotaDialog(Activity activity, String source) {
        // Any source other than "paid" or "trial_over", null included, gets the free-tier texts
        // and the sad mood.
        boolean paid = "paid".equals(source);
        boolean trialOver = "trial_over".equals(source);
        Mood mood = paid ? Mood.HAPPY : Mood.SAD;
        String title = activity.getString(paid ? R.string.quota_paid_title : trialOver ? R.string.quota_trial_title : R.string.quota_free_title);
        String text = activity.getString(paid ? R.string.quota_paid_text : trialOver ? R.string.quota_trial_text : R.string.quota_free_text);
        String cta = activity.getString(paid ? R.string.quota_see_plans : R.string.quota_subscribe);
        // Mask 128 clears only extra, so both the action button and the later link appear.
        showMoodDialog(activity, mood, title, text, cta, new LaunchAction(activity, 0), activity.getString(R.string.quota_later), null, 128);
    }
}
