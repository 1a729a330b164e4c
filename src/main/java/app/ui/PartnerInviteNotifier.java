/*
 * Shows a partner's invitation as a non-cancelable dialog over the activity in front and sends the
 * chosen answer. As an activity lifecycle callback, it records the resumed activity in
 * resumedActivity and posts showTask on the main handler when canShowInvite allows it, then
 * removes that post again when the activity pauses. showInvite builds the dialog, keeps one dialog
 * at a time through inviteDialog and skips an id equal to lastInviteId. Both buttons and a delayed
 * action share one answered flag, and respond's check on that flag lets only the first call
 * through.
 */
package app.ui;

import android.view.Gravity;
import kotlin.jvm.internal.Ref;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import java.util.List;

import org.json.JSONObject;

public final class PartnerInviteNotifier implements Application.ActivityLifecycleCallbacks {
    public static boolean registered;
    /**
     * The activity in front, or null after it pauses; every resume sets it, and only the pause of
     * that same activity clears it.
     */
    public static Activity resumedActivity;
    /**
     * Id of the latest invite shown. It is set before the dialog is built, so the same id arriving
     * again is ignored, even after the dialog has closed.
     */
    public static String lastInviteId;
    /**
     * The dialog shown last; a newer invite dismisses it first, so at most one invite dialog from
     * this class is open.
     */
    public static Dialog inviteDialog;
    public static final PartnerInviteNotifier INSTANCE = new PartnerInviteNotifier();
    /**
     * Main-looper handler for both showTask and the invite's delayed action, so both run on the UI
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks(showTask) on pause or resume cancels any pending
     * post of it.
     */
    public static final PartnerStatusPoller showTask = new PartnerStatusPoller();

    /**
     * Muestra en vivo la invitación de la pareja como un aviso sobre la
     * pantalla actual; al contestar se envía la respuesta al servidor.
     */
    public static void showInvite(Activity activity, JSONObject invite, boolean localOnly) {
        String inviteId = invite.optString("id");
        // Nothing is shown for an invite without an id, for an id already shown, or for an
        // activity that is finishing.
        if (inviteId.length() != 0 && !inviteId.equals(lastInviteId) && !activity.isFinishing()) {
            lastInviteId = inviteId;
            String from = invite.optString("from");
            // Sizes below are dp values times density; for example, 22 dp at density 2.0 gives 44
            // px of side padding.
            float density = activity.getResources().getDisplayMetrics().density;
            Dialog previous = PartnerInviteNotifier.inviteDialog;
            if (previous != null) {
                previous.dismiss();
            }
            Dialog dialog = new Dialog(activity);
            // Shared by both buttons and the delayed action; respond sets it on the first answer,
            // so later calls do nothing.
            Ref.BooleanRef answered = new Ref.BooleanRef();
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int horizontalPadding = (int) (22 * density);
            int bottomPadding = (int) (18 * density);
            layout.setPadding(horizontalPadding, (int) (14 * density), horizontalPadding, bottomPadding);
            layout.setBackgroundResource(R.drawable.card_kozi);
            ViewGroup avatarFrame = new FrameLayout(activity);
            View blob = new View(activity);
            blob.setBackgroundResource(R.drawable.blob_kozi);
            int blobSize;
            // The 140 dp blob and the 180 dp avatar are both centred in one frame, and the avatar
            // is added second, so it draws over the blob.
            avatarFrame.addView(blob, new FrameLayout.LayoutParams(blobSize = (int) (140 * density), blobSize, 17));
            ImageView avatar = new ImageView(activity);
            List entries = PartnerActivity.levels;
            avatar.setImageResource(ExamUtils.getAvatarResource(activity));
            // Not important for accessibility, so screen readers skip the avatar image.
            avatar.setImportantForAccessibility(2);
            int avatarSize;
            avatarFrame.addView(avatar, new FrameLayout.LayoutParams(avatarSize = (int) (180 * density), avatarSize, 17));
            layout.addView(avatarFrame, new LinearLayout.LayoutParams(-1, avatarSize));
            TextView title = new TextView(activity);
            title.setText(R.string.partner_invite_title);
            title.setTextSize(21.0F);
            title.setTypeface(title.getTypeface(), 1);
            title.setTextColor(-14806216);
            title.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
            titleParams.topMargin = (int) (6 * density);
            layout.addView(title, titleParams);
            TextView text = new TextView(activity);
            // The sender name from the invite fills the placeholder in the string.
            text.setText(activity.getString(R.string.partner_invite_text, from));
            text.setTextSize(15.5F);
            text.setTextColor(-10791824);
            text.setGravity(Gravity.CENTER);
            text.setLineSpacing(0.0F, 1.15F);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, -2);
            textParams.topMargin = (int) (8 * density);
            layout.addView(text, textParams);
            Button accept = new Button(activity);
            accept.setText(R.string.partner_accept);
            accept.setAllCaps(false);
            accept.setTextSize(16.0F);
            accept.setTypeface(accept.getTypeface(), 1);
            accept.setTextColor(-1);
            accept.setBackgroundResource(R.drawable.button_kozi);
            // Removing the state list animator drops the default press elevation animation on this
            // button.
            accept.setStateListAnimator(null);
            accept.setOnTouchListener(new PressScaleTouchListener());
            // The last argument tells the listener which button it serves: 0 here and 1 for
            // refuse. Both listeners carry the same flag, dialog and invite data.
            accept.setOnClickListener(new DialogClickListener(answered, dialog, localOnly, activity, inviteId, from, 0));
            LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams(-1, (int) (54 * density));
            acceptParams.topMargin = bottomPadding;
            layout.addView(accept, acceptParams);
            Button refuse = new Button(activity);
            refuse.setText(R.string.partner_refuse);
            refuse.setAllCaps(false);
            refuse.setTextSize(16.0F);
            refuse.setTypeface(refuse.getTypeface(), 1);
            refuse.setTextColor(-8635667);
            refuse.setBackgroundResource(R.drawable.button_outline_kozi);
            refuse.setStateListAnimator(null);
            refuse.setOnTouchListener(new PressScaleTouchListener());
            refuse.setOnClickListener(new DialogClickListener(answered, dialog, localOnly, activity, inviteId, from, 1));
            LinearLayout.LayoutParams refuseParams = new LinearLayout.LayoutParams(-1, (int) (50 * density));
            refuseParams.topMargin = (int) (10 * density);
            layout.addView(refuse, refuseParams);
            dialog.setContentView(layout);
            // Back press and outside touches do not close it, so it closes through the buttons, a
            // newer invite or the delayed action.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves the layout's own background as the only
                // visible card.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            Window sizedWindow = dialog.getWindow();
            if (sizedWindow != null) {
                // Width is the screen minus 32 dp, capped at 440 dp; at density 2.0 on a 1080 px
                // screen that is min(1016, 880) = 880 px. Height wraps its content.
                sizedWindow.setLayout(Math.min(widthPixels - (int) (32 * density), (int) (440 * density)), -2);
            }
            dialog.show();
            PartnerInviteNotifier.inviteDialog = dialog;
            // Starts at 85% size and fully transparent, then grows to full size with an overshoot
            // over 380 ms.
            layout.setScaleX(0.85F);
            layout.setScaleY(0.85F);
            layout.setAlpha(0.0F);
            layout.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(380L)
                    .setInterpolator(new OvershootInterpolator(2.0F)).start();
            // La invitación caduca al minuto de enviarse (como mínimo 5 s en pantalla).
            long sentAt = invite.optLong("at", System.currentTimeMillis());
            long elapsed = System.currentTimeMillis() - sentAt;
            long delay = 60000L;
            long remaining = 60000L - elapsed;
            // Example: an invite sent 20 s ago leaves 40 000 ms, which becomes the delay; one sent
            // 58 s ago leaves 2 000 ms, raised to 5 000. A send time in the future makes the
            // remainder exceed 60 000, so the delay stays at 60 000. Without an "at" field the
            // send time is now, so the delay is the full minute.
            if (remaining < 5000L) {
                delay = 5000L;
            } else if (remaining <= 60000L) {
                delay = remaining;
            }
            // The delayed action holds the same answered flag and dialog; showInvite never removes
            // it from the handler.
            mainHandler.postDelayed(new DeferredAction2(answered, dialog, 4), delay);
        }
    }

    /**
     * The first call sets answered.element and dismisses the dialog; later calls return at once. The
     * dialog closes even when nothing is sent: localOnly, or a missing session token, ends before
     * the request.
     */
    public static final void respond(Ref.BooleanRef answered, Dialog dialog, boolean localOnly, Activity activity, String inviteId,
            String from, boolean accept) {
        try {
            // Every caller shares answered, so only the first call gets past this check.
            if (answered.element) {
                return;
            }
            answered.element = true;
            dialog.dismiss();
            if (localOnly) {
                return;
            }
            // Reads the session token from the private "mouta" preferences (mode 0); without a
            // token the answer stays local.
            String token = activity.getSharedPreferences("mouta", 0).getString("session_token", null);
            if (token == null) {
                return;
            }
            String baseUrl = Api.baseUrl;
            // The body carries the invite id and a boolean accept flag. JSONObject.put can throw
            // JSONException, which the catch below rethrows unchecked.
            JSONObject body = new JSONObject().put("invite", inviteId).put("accept", accept);
            Api.postJson$default("/partner/answer", body, token, new PartnerInviteReply(activity, from, accept), 8);
        } catch (Throwable thrown) {
            // sneakyThrow throws the original throwable itself, so this outer throw is never
            // reached; it only lets the statement end the method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * No se muestra en el inicio de sesión, en la pantalla de pareja ni
     * mientras un examen está ocupado.
     */
    public static boolean canShowInvite(Activity activity) {
        // Any activity other than the sign-in and partner screens can show the invite; an exam
        // screen can show it only while inProgress is false and isBusy() returns false.
        if (!(activity instanceof AuthActivity) && !(activity instanceof PartnerActivity)) {
            if (activity instanceof ExamActivity) {
                ExamActivity exam = (ExamActivity) activity;
                if (exam.inProgress || exam.isBusy()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Acts only when the paused activity is the recorded one, so a late pause does not clear
        // an activity that has already resumed.
        if (resumedActivity != activity) {
            return;
        }
        resumedActivity = null;
        // Cancels a pending showTask while no activity is recorded.
        mainHandler.removeCallbacks(showTask);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        Handler handler = PartnerInviteNotifier.mainHandler;
        PartnerStatusPoller task = PartnerInviteNotifier.showTask;
        // Removing first keeps at most one pending post of showTask, even when resumes come
        // quickly one after another.
        handler.removeCallbacks(task);
        if (canShowInvite(activity)) {
            // Posted instead of run directly, so it runs after onResume returns.
            handler.post(task);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    // Relanza excepciones comprobadas sin declararlas.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so the cast does no check and the original throwable, checked
        // or not, leaves unchanged without a throws clause.
        throw (T) thrown;
    }
}
