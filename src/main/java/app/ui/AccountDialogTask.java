/*
 * Picks one of three actions from its fixed mode, all working on the tracked current activity and
 * the tracked dialog in ActivityTracker.currentDialog. SESSION_EXPIRED closes any tracked dialog,
 * clears the stored session through SessionStore and starts the login screen in a cleared task.
 * SHOW_DIALOG builds a card dialog in code, shows it and records it, so later runs can find it and
 * dismiss it. Any other mode dismisses and forgets that tracked dialog. SessionStore.onFailure
 * posts SHOW_DIALOG when the socket fails with a 409 response.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;

/**
 * Account tasks run on the main thread: show the "account in use" dialog,
 * end the session and return to the login screen, or dismiss the dialog.
 */
public final class AccountDialogTask implements Runnable {
  /**
   * These are the mode codes; SessionStore.onFailure posts SHOW_DIALOG on a 409 failure.
   */
  static final int SHOW_DIALOG = 0;
  static final int SESSION_EXPIRED = 1;

  /** Which task to run; any other value dismisses the dialog. */
  public final int mode;

  public AccountDialogTask(int mode) {
    this.mode = mode;
  }

  @Override
  public final void run() {
    switch (mode) {
      case SESSION_EXPIRED:
        // The time is stamped before the activity check, so it is recorded even when the redirect
        // below is skipped.
        ActivityTracker.lastResumeTime = SystemClock.elapsedRealtime();
        Activity activity = ActivityTracker.currentActivity;
        // The login screen itself needs no redirect.
        if (activity == null || (activity instanceof AuthActivity)) return;
        Dialog open = ActivityTracker.currentDialog;
        if (open != null && open.isShowing()) {
          open.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later SHOW_DIALOG never checks a
        // stale reference.
        ActivityTracker.currentDialog = null;
        // Drop the stored session, then start the login screen in a fresh task.
        new SessionStore(activity)
          .clearSession();
        // SessionStore.clearSession has removed the token, email, admin and collaborator keys by
        // now; CLEAR_TASK with NEW_TASK drops the old task's activities, so Back cannot return to
        // signed-in screens.
        activity.startActivity(
          new Intent(activity, AuthActivity.class)
            .addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        break;
      case SHOW_DIALOG:
        Activity cur = ActivityTracker.currentActivity;
        // Not over the login screen, and never a second dialog on top of a showing one.
        if (cur == null || (cur instanceof AuthActivity) || cur.isFinishing()) return;
        Dialog shown = ActivityTracker.currentDialog;
        if (shown != null && shown.isShowing()) return;
        // Converts each dp size below to pixels; at density 2.0 the 22 dp side padding becomes 44
        // px.
        float density = cur.getResources().getDisplayMetrics().density;
      Dialog dialog = new Dialog(cur);
      dialog.setOwnerActivity(cur);
      LinearLayout body = new LinearLayout(cur);
      body.setOrientation(LinearLayout.VERTICAL);
      body.setGravity(Gravity.CENTER_HORIZONTAL);
      int sidePadding = (int) (22 * density);
      body.setPadding(
        sidePadding,
        (int) (10 * density),
        sidePadding,
        (int) (18 * density));
      body.setBackgroundResource(R.drawable.card_kozi);
      // A 140 dp blob sits behind a 190 dp sad KoziView, both centered; the frame's 190 dp height
      // fits the larger one.
      FrameLayout girl = new FrameLayout(cur);
      View jk = new View(cur);
      jk.setBackgroundResource(R.drawable.blob_kozi);
      girl.addView(
        jk,
        new FrameLayout.LayoutParams(
          (int) (140 * density), (int) (140 * density), Gravity.CENTER));
      KoziView unhappy = new KoziView(cur, null);
      unhappy.setMood(Mood.SAD);
      girl.addView(
        unhappy,
        new FrameLayout.LayoutParams(
          (int) (190 * density), (int) (190 * density), Gravity.CENTER));
      // -1 means MATCH_PARENT and -2 means WRAP_CONTENT in these layout params.
      body.addView(girl, new LinearLayout.LayoutParams(-1, (int) (190 * density)));
      TextView title = new TextView(cur);
      title.setText(R.string.account_in_use_title);
      title.setTextSize(21);
      title.setTypeface(title.getTypeface(), Typeface.BOLD);
      title.setTextColor(0xFF1E1338);
      title.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
      tlp.topMargin = (int) (6 * density);
      body.addView(title, tlp);
      TextView msg = new TextView(cur);
      msg.setText(R.string.error_account_in_use);
      msg.setTextSize(15.5f);
      msg.setTextColor(0xFF5B5470);
      msg.setGravity(Gravity.CENTER);
      msg.setLineSpacing(0, 1.15f);
      LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-1, -2);
      mlp.topMargin = (int) (8 * density);
      body.addView(msg, mlp);
      Button retry = new Button(cur);
      retry.setText(R.string.account_in_use_retry);
      retry.setAllCaps(false);
      retry.setTextSize(16);
      retry.setTypeface(retry.getTypeface(), Typeface.BOLD);
      retry.setTextColor(0xFFFFFFFF);
      retry.setBackgroundResource(R.drawable.button_kozi);
      // Removing the state list animator drops the default press elevation, so
      // PressScaleTouchListener alone gives press feedback.
      retry.setStateListAnimator(null);
      retry.setOnTouchListener(new PressScaleTouchListener());
      retry.setOnClickListener(new ClickListener(cur, retry, 0));
      LinearLayout.LayoutParams rlp =
        new LinearLayout.LayoutParams(-1, (int) (54 * density));
      rlp.topMargin = (int) (18 * density);
      body.addView(retry, rlp);
      Button logout = new Button(cur);
      logout.setText(R.string.account_in_use_logout);
      logout.setAllCaps(false);
      logout.setTextSize(15);
      logout.setTypeface(logout.getTypeface(), Typeface.BOLD);
      logout.setTextColor(0xFF7C3AED);
      logout.setBackgroundResource(R.drawable.button_outline_kozi);
      logout.setStateListAnimator(null);
      logout.setOnTouchListener(new PressScaleTouchListener());
      logout.setOnClickListener(new ClickListener(dialog, cur));
      LinearLayout.LayoutParams llp =
        new LinearLayout.LayoutParams(-1, (int) (50 * density));
      llp.topMargin = (int) (10 * density);
      body.addView(logout, llp);
      dialog.setContentView(body);
      // Back presses and outside taps cannot close the dialog.
      dialog.setCancelable(false);
      Window window = dialog.getWindow();
      if (window != null) {
        // A transparent window background lets the card drawable's shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(
          new ColorDrawable(0x00000000));
      }
      int screenW = cur.getResources().getDisplayMetrics().widthPixels;
      Window window2 = dialog.getWindow();
      if (window2 != null) {
        // The width is the screen minus 16 dp per side, capped at 440 dp; at 1080 px and density
        // 3.0 that is min(984, 1320) = 984 px, and the height wraps the content.
        window2.setLayout(
          Math.min(screenW - (int) (32 * density), (int) (440 * density)),
          -2);
      }
        dialog.show();
        // The dialog is recorded only after show(), which is the reference the isShowing check
        // reads to block a second dialog.
        ActivityTracker.currentDialog = dialog;
        // Soft pop-in.
      body.setScaleX(0.85f);
      body.setScaleY(0.85f);
      body.setAlpha(0f);
      body.animate().scaleX(1f).scaleY(1f).alpha(1f)
        .setDuration(380)
        .setInterpolator(new OvershootInterpolator(2.0f))
        .start();
      break;
      default:
        // Reached for every mode other than 0 and 1.
        Dialog shown2 = ActivityTracker.currentDialog;
        if (shown2 != null && shown2.isShowing()) {
          shown2.dismiss();
      }
        ActivityTracker.currentDialog = null;
        break;
    }
  }
}
