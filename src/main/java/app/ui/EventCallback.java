/*
 * Turns callbacks from voice sessions and exam event streams into activity updates. Each instance
 * is a Kotlin function reference bound to one activity (the receiver) and tagged with a mode, and
 * invoke routes its single argument to the matching branch. Modes 0, 2 and 5 append streamed
 * transcript text to a bounded caption buffer; a null argument marks the end of a turn, and the
 * next chunk then starts a fresh buffer. Modes 1, 3 and 6 stop the running session and open the
 * quota dialog with the error string. Mode 4 dispatches JSON exam events by their type field, mode
 * 7 reacts to mood events, and any other mode forwards an audio level.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.MainActivity;
import com.zaltavik.mouta.R;


import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

/**
 * One callback class serves several event sources. mode picks the branch, and each branch casts
 * the receiver to the activity type that branch expects.
 */
public final class EventCallback extends FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {

    /**
     * Branch selector. The receiver must match the branch: a DialogActivity for 0 and 1, an
     * ExamActivity for 2 to 4, and a MainActivity for 5 and above.
     */
    public final int mode;

    /**
     * The receiver is kept by the FunctionReferenceImpl superclass and read back in invoke.
     */
    public EventCallback(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature, 0);
        this.mode = mode;
    }

    /**
     * Every branch either returns Unit.INSTANCE or throws. A p0 of the wrong type for the mode throws
     * ClassCastException.
     */
    @Override
    public final java.lang.Object invoke(java.lang.Object p0) {
        // Mood constants reused by modes 5 and 7.
        Mood talkMood = Mood.TALK;
        Mood laughMood = Mood.LAUGH;
        switch (mode) {
            // Speech transcript chunks for the captions; null ends the turn.
            case 0: {
                final java.lang.String lang = ((java.lang.String) (p0));
                final DialogActivity activity = ((DialogActivity) (receiver));
                // A null chunk only arms captionsFirst, so the next chunk clears the old text. The
                // visible captions stay unchanged until that chunk arrives.
                if (lang == null) {
                    activity.captionsFirst = true;
                    return Unit.INSTANCE;
                }
                if (activity.captionsFirst) {
                    activity.captionText = "";
                }
                activity.captionsFirst = false;
                // takeLast keeps the newest 300 characters. For example, 290 stored characters
                // plus a 20-character chunk keep the last 300 and drop the 10 oldest.
                activity.captionText = StringsKt.takeLast((activity.captionText + lang), 300);
                // The captions field is read twice. A null view throws the uninitialized-property
                // exception instead of quietly dropping the text.
                final android.widget.TextView captions = activity.captions;
                if (captions != null) {
                    captions.setText(StringsKt.trim(activity.captionText).toString());
                    final android.view.View captionsBox = activity.captions;
                    if (captionsBox != null) {
                        captionsBox.setVisibility(android.view.View.VISIBLE);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("captions");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("captions");
                throw null;
            }
            // Practice error: stop and show it.
            case 1: {
                java.lang.String error = ((java.lang.String) (p0));
                Intrinsics.checkNotNullParameter(error, "p0");
                DialogActivity dialogActivity = ((DialogActivity) (receiver));
                // The practice session is stopped before the quota dialog opens, and the error
                // string is passed to the dialog unchanged.
                dialogActivity.stopPractice();
                OfferDialog.showQuotaDialog(dialogActivity, error);
                return Unit.INSTANCE;
            }
            // Speech transcript chunks for the exam captions; null ends the turn.
            case 2: {
                java.lang.String line = ((java.lang.String) (p0));
                ExamActivity examActivity = ((ExamActivity) (receiver));
                // Same turn logic as mode 0, with captionsEnabled as the reset flag and
                // captionBuffer holding the text.
                if (line == null) {
                    examActivity.captionsEnabled = true;
                    return Unit.INSTANCE;
                }
                if (examActivity.captionsEnabled) {
                    examActivity.captionBuffer = "";
                }
                examActivity.captionsEnabled = false;
                examActivity.captionBuffer = StringsKt.takeLast((examActivity.captionBuffer + line), 300);
                final android.widget.TextView captionsView = examActivity.captions;
                if (captionsView != null) {
                    captionsView.setText(StringsKt.trim(examActivity.captionBuffer).toString());
                    final android.view.View captionsBox = examActivity.captions;
                    if (captionsBox != null) {
                        captionsBox.setVisibility(android.view.View.VISIBLE);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("captions");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("captions");
                throw null;
            }
            // Exam error: stop the session, go back to level selection and show it.
            case 3: {
                // A null error throws before any teardown. Otherwise the session stops and level
                // selection is shown before the quota dialog opens.
                Intrinsics.checkNotNullParameter(((java.lang.String) (p0)), "p0");
                ((ExamActivity) (receiver)).stopSession();
                ((ExamActivity) (receiver)).showLevelSelect();
                OfferDialog.showQuotaDialog(((android.app.Activity) (receiver)), ((java.lang.String) (p0)));
                return Unit.INSTANCE;
            }
            case 4: {
                String etype;
                String line;
                JSONObject transkript;

                JSONObject msg = ((JSONObject) (p0));
                Intrinsics.checkNotNullParameter(msg, "p0");
                ExamActivity theView = ((ExamActivity) (receiver));

                // An event whose type matches no case falls through to the final return and
                // changes nothing.
                etype = msg.optString("type");
                if (etype != null)
                switch (etype) {
                    case "exam_step": {
                        // Steps that arrive after examEnded is set are dropped, so late steps
                        // leave the screen unchanged.
                        if (theView.examEnded)
                            return Unit.INSTANCE;
                        final int teil = msg.optInt("teil");
                        // etype is reused from here on to hold the step kind, not the event type.
                        etype = msg.optString("kind");
                        // isNull is true for a missing actor as well as a JSON null, so both
                        // become null rather than a string.
                        line = msg.isNull("actor") ? null : msg.optString("actor");
                        final TextView header = theView.header;
                        if (header == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("header");
                            throw null;
                        }
                        header.setText(theView.getString(
                                R.string.exam_step,
                                theView.level,
                                Integer.valueOf(teil)));
                        final TextView sub = theView.sub;
                        if (sub == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sub");
                            throw null;
                        }
                        // index is zero-based. Index 0 with total 5 shows "1 / 5".
                        sub.setText(
                                (msg.optInt("index") + 1) + " / " +
                                msg.optInt("total"));

                        // Who speaks right now: Kozi (partner), the user (you), or both in a duo.
                        String who = null;
                        // The step kind wins over actor: listen, watch and duo map to fixed
                        // speaker labels, and any other kind falls back to the actor value.
                        if (etype != null) {
                            switch (etype) {
                                case "listen": who = "you"; break;
                                case "watch": who = "partner"; break;
                                case "duo": who = "both"; break;
                            }
                        }
                        if (who == null) who = line;
                        theView.lastCaption = who;
                        theView.highlightSpeaker(who);
                        // The mood depends only on actor, not on the derived speaker: TALK when
                        // actor is "kozi", LISTEN otherwise, including a null actor.
                        theView.setMood(!"kozi".equals(line) ? Mood.LISTEN : Mood.TALK);

                        if (theView.statusText != null) {
                            theView.statusText.setText(msg.optString("hint"));
                        }
                        if (theView.doneButton != null) {
                            theView.doneButton.setText(theView.getString(
                                    "duo".equals(etype) ? R.string.duo_done : R.string.exam_done));
                        }

                        // With a sheet, the message area is always rebuilt around the sheet card.
                        // Without one, it is cleared only when the part number differs from the
                        // one stored in elapsedSeconds, so steps within one part keep their views.
                        transkript = msg.optJSONObject("sheet");
                        if (transkript != null) {
                            // Sheet steps show the sheet card.
                            if (theView.messageLayout != null) {
                                theView.messageLayout.removeAllViews();
                            }
                            if (theView.messageLayout != null) {
                                theView.messageLayout.addView(theView.buildInfoCard(transkript, false));
                            }
                        } else if (teil != theView.elapsedSeconds) {
                            // a new part clears the previous views
                            if (theView.messageLayout != null) {
                                theView.messageLayout.removeAllViews();
                            }
                        }
                        // Stored after the comparison above; storing it earlier would make every
                        // part look unchanged.
                        theView.elapsedSeconds = teil;

                        // Listen, watch and duo steps run a countdown of up to maxMs.
                        if (theView.waitTimer != null) theView.waitTimer.cancel();
                        if ("listen".equals(etype) || "watch".equals(etype) || "duo".equals(etype)) {
                            // Watch steps show no Done button.
                            if (theView.doneButton != null) {
                                theView.doneButton.setVisibility("watch".equals(etype) ? View.GONE : View.VISIBLE);
                            }
                            // Defaults to 180000 ms (three minutes) when the event has no maxMs.
                            final long maxMs = msg.optLong("maxMs", 180000);
                            if (theView.hiddenText != null) {
                                theView.hiddenText.setVisibility(View.VISIBLE);
                            }
                            // The started timer is kept in waitTimer so the next step can cancel
                            // it.
                            theView.waitTimer = new ExamCountdownTimer(maxMs, theView).start();
                        } else {
                            // Other steps hide the Done button and the timer.
                            if (theView.doneButton != null) {
                                theView.doneButton.setVisibility(View.GONE);
                            }
                            if (theView.hiddenText != null) {
                                theView.hiddenText.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }

                    // While waiting for the duo partner, a 44 dp spinner replaces the message area
                    // and the mood is set to listening.
                    case "duo_wait": {
                        final TextView header = theView.header;
                        if (header == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("header");
                            throw null;
                        }
                        header.setText(theView.getString(R.string.duo_title, theView.level));
                        if (theView.statusText != null) {
                            theView.statusText.setText(
                                    theView.getString(R.string.duo_waiting_partner, theView.partnerName));
                        }
                        theView.setMood(Mood.LISTEN);
                        if (theView.messageLayout != null) {
                            theView.messageLayout.removeAllViews();
                        }
                        if (theView.messageLayout != null) {
                            final LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(theView.dp(44), theView.dp(44));
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            theView.messageLayout.addView(new ProgressBar(theView), params);
                        }
                        break;
                    }

                    // Clears whatever the message area held, such as the waiting spinner, and
                    // shows the go text.
                    case "duo_go":
                        if (theView.messageLayout != null) {
                            theView.messageLayout.removeAllViews();
                        }
                        if (theView.statusText != null) {
                            theView.statusText.setText(theView.getString(R.string.duo_go));
                        }
                        break;

                    // Card dialog warning about the spoken language.
                    case "language_warning": {
                        final String title = theView.getString(R.string.language_warning_title);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                        final String text = theView.getString(R.string.language_warning_text);
                        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                        // No dialog is built while the activity is finishing; the event is simply
                        // skipped.
                        if (theView.isFinishing()) {
                            break;
                        }
                        // Sizes below are dp values multiplied by density and truncated to pixels.
                        // For example, 22 dp at density 2.75 gives 60 px.
                        final float density = theView.getResources().getDisplayMetrics().density;
                        final Dialog dialog = new Dialog(theView);
                        final LinearLayout card = new LinearLayout(theView);
                        card.setOrientation(LinearLayout.VERTICAL);
                        card.setGravity(Gravity.CENTER_HORIZONTAL);
                        final int padH = (int) (22 * density);
                        final int padV = (int) (18 * density);
                        card.setPadding(padH, padV, padH, padV);
                        final GradientDrawable cardBackground = new GradientDrawable();
                        final float radius = (int) (26 * density);
                        cardBackground.setCornerRadius(radius);
                        cardBackground.setColor(Color.WHITE);
                        cardBackground.setStroke((int) (3 * density), -1096636);
                        card.setBackground(cardBackground);

                        final ImageView icon = new ImageView(theView);
                        icon.setImageResource(R.drawable.warning_3d);
                        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        final int iconSize = (int) (110 * density);
                        card.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

                        final TextView titleView = new TextView(theView);
                        titleView.setText(title);
                        titleView.setTextSize(20.0F);
                        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                        titleView.setTextColor(-4645860);
                        titleView.setGravity(Gravity.CENTER);
                        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 8 dp top margin is reused for the body text, so the title and the
                        // text get the same gap.
                        final int gap = titleParams.topMargin = (int) (8 * density);
                        card.addView(titleView, titleParams);

                        final TextView textView = new TextView(theView);
                        textView.setText(text);
                        textView.setTextSize(15.5F);
                        textView.setTextColor(-14806216);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLineSpacing(0.0F, 1.15F);
                        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.topMargin = gap;
                        card.addView(textView, textParams);

                        final Button okButton = new Button(theView);
                        okButton.setText(R.string.language_warning_ok);
                        okButton.setAllCaps(false);
                        okButton.setTextSize(16.0F);
                        okButton.setTypeface(okButton.getTypeface(), Typeface.BOLD);
                        okButton.setTextColor(Color.WHITE);
                        final GradientDrawable buttonBackground = new GradientDrawable();
                        buttonBackground.setCornerRadius(radius);
                        buttonBackground.setColor(-1096636);
                        okButton.setBackground(buttonBackground);
                        okButton.setStateListAnimator(null);
                        okButton.setOnTouchListener(new PressScaleTouchListener());
                        okButton.setOnClickListener(new DialogDismissListener(dialog, 0));
                        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (int) (52 * density));
                        buttonParams.topMargin = (int) (16 * density);
                        card.addView(okButton, buttonParams);

                        dialog.setContentView(card);
                        // A transparent window background lets the card's rounded corners and
                        // stroke show instead of the default dialog frame.
                        final Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        // Width is the screen width minus 16 dp on each side, capped at 420 dp. At
                        // density 2 on a 1080 px screen, min(1080 - 64, 840) gives 840 px.
                        final int widthPixels = theView.getResources().getDisplayMetrics().widthPixels;
                        final Window window1 = dialog.getWindow();
                        if (window1 != null) {
                            window1.setLayout(Math.min(widthPixels - (int) (32 * density), (int) (420 * density)),
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        // The card shrinks to 80% after show and animates back to full size over
                        // 320 ms. The overshoot tension of 2.5 makes it grow slightly past full
                        // size before settling.
                        dialog.show();
                        card.setScaleX(0.8F);
                        card.setScaleY(0.8F);
                        card.animate().scaleX(1.0F).scaleY(1.0F).setDuration(320L)
                                .setInterpolator(new OvershootInterpolator(2.5F)).start();
                        break;
                    }

                    case "caption":
                        // Caption events only move the speaker highlight; their text is not shown
                        // by this branch.
                        theView.lastCaption = msg.optString("who");
                        theView.highlightSpeaker(theView.lastCaption);
                        break;

                    case "partner_left":
                        // Ignored once the exam has ended, like late steps.
                        if (theView.examEnded)
                            return Unit.INSTANCE;
                        theView.showPartnerLeft();
                        break;

                    case "exam_grading": {
                        // Show the grading screen while the result is prepared.
                        theView.waitingForPartner = true;
                        // The current time is recorded and a poll is scheduled 45000 ms ahead
                        // before the screen switches to the grading spinner.
                        theView.lastTick = System.currentTimeMillis();
                        theView.schedulePoll(45_000);
                        if (theView.doneButton != null) {
                            theView.doneButton.setVisibility(View.GONE);
                        }
                        if (theView.hiddenText != null) {
                            theView.hiddenText.setVisibility(View.GONE);
                        }
                        theView.highlightSpeaker(null);
                        if (theView.statusText != null) {
                            theView.statusText.setText(R.string.exam_grading);
                        }
                        theView.setMood(Mood.TALK);
                        if (theView.messageLayout != null) {
                            theView.messageLayout.removeAllViews();
                        }
                        if (theView.messageLayout != null) {
                            final LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(theView.dp(48), theView.dp(48));
                            params.gravity = Gravity.CENTER_HORIZONTAL;
                            theView.messageLayout.addView(new ProgressBar(theView), params);
                        }
                        break;
                    }

                    case "exam_result":
                        // Results that arrive after examEnded is set are ignored.
                        if (theView.examEnded)
                            return Unit.INSTANCE;
                        theView.showResults(msg.optJSONObject("result"), msg.optJSONArray("transkript"));
                        break;

                    case "exam_end":
                        theView.stopCaptions();
                        break;

                    case "exam_error":
                        // Unlike mode 3, an exam_error event shows a plain toast rather than the
                        // quota dialog before returning to level selection.
                        theView.stopSession();
                        Toast.makeText(theView, R.string.exam_error, Toast.LENGTH_LONG).show();
                        theView.showLevelSelect();
                        break;
                }
                return Unit.INSTANCE;
            }
            case 5: {
                // Speech transcript chunks; null ends the turn.
                final MainActivity activity = ((MainActivity) (receiver));
                // A null chunk ends the turn. idle arms a caption reset for the next chunk, and
                // only if a turn was pending is the follow-up handled below.
                if (p0 == null) {
                    activity.idle = true;
                    if (!activity.pending)
                        return Unit.INSTANCE;
                    activity.pending = false;
                    // retryCount grows for each finished turn that ended without ready set; ready
                    // is cleared for the next turn either way.
                    if (!activity.ready)
                        activity.retryCount++;
                    activity.ready = false;
                    // Removing the task before posting it leaves a single pending follow-up, so
                    // back-to-back turn ends restart the 1200 ms delay.
                    activity.handler.removeCallbacks(activity.followUpTask);
                    activity.handler.postDelayed(activity.followUpTask, 1200);
                    return Unit.INSTANCE;
                }
                Mood mood = talkMood;
                // Only the first chunk of a turn picks the mood: laughter first, then ANGRY at two
                // or more retries, IMPATIENT at one, otherwise TALK. For example, retryCount 1
                // without laughter gives IMPATIENT. Later chunks in the same turn can only switch
                // to laugh.
                if (!activity.pending) {
                    activity.pending = true;
                    if (MainActivity.laughPattern.toPattern().matcher(((java.lang.String) (p0))).find())
                        mood = laughMood;
                    else if (activity.retryCount >= 2)
                        mood = Mood.ANGRY;
                    else if (activity.retryCount >= 1)
                        mood = Mood.IMPATIENT;
                    activity.setMood(mood, null);
                } else if (MainActivity.laughPattern.toPattern().matcher(((java.lang.String) (p0))).find()) {
                    activity.setMood(laughMood, null);
                }
                if (activity.idle) {
                    activity.captionText = "";
                    activity.idle = false;
                }
                // Keeps the newest 400 characters, a longer window than the 300 used by modes 0
                // and 2.
                activity.captionText = StringsKt.takeLast((activity.captionText + ((java.lang.String) (p0))), 400);
                activity.updateCaptions();
                return Unit.INSTANCE;
            }
            case 6: {
                // VoiceSession error: stop the conversation, stop listening and show the error.
                Intrinsics.checkNotNullParameter(((java.lang.String) (p0)), "p0");
                // A missing conversation throws before listening is turned off or the dialog
                // opens.
                final VoiceSession conversation = ((MainActivity) (receiver)).conversation;
                if (conversation == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("conversation");
                    throw null;
                }
                conversation.stop();
                ((MainActivity) (receiver)).setListening(false);
                OfferDialog.showQuotaDialog(((android.app.Activity) (receiver)), ((java.lang.String) (p0)));
                return Unit.INSTANCE;
            }
            case 7: {
                // JSON event; a laugh mood cue ({"type":"mood","mood":"laugh"}) switches to the laugh mood.
                JSONObject object = ((JSONObject) (p0));
                Intrinsics.checkNotNullParameter(object, "p0");
                // Any other type or mood value is ignored.
                if (Intrinsics.areEqual(object.optString("type"), "mood") && Intrinsics.areEqual(object.optString("mood"), "laugh"))
                    ((MainActivity) (receiver)).setMood(laughMood, null);
                return Unit.INSTANCE;
            }
            // p0 must be a Number. The level is converted to float and applied later through the
            // activity's handler rather than on the calling thread.
            default: {
                // Audio level update, applied on the main thread.
                float level = ((Number) (p0)).floatValue();
                ((MainActivity) (receiver)).handler.post(new KoziLevelTask((MainActivity) (receiver), level, 1));
                return Unit.INSTANCE;
            }
        }
    }
}
