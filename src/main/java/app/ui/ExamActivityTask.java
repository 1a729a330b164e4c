/*
 * Runs one of several ExamActivity actions picked by the integer type given at construction, so
 * one class can serve as many no-argument callbacks. Each branch works on the held activity: it
 * calls stopSession, returns to showLevelSelect, relaunches the exam screen, moves to
 * PartnerActivity, finishes, calls startExam, or calls requestMicPermission with the item list for
 * the current level. Every branch returns Unit except the default, which returns a new
 * ExamUiBuilder sized by the activity's scaleFactor.
 */
package app.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.PartnerActivity;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.List;

public final class ExamActivityTask implements Function0 {
    /**
     * Selects the branch in invoke. Values 0 through 12 have their own cases, and any other value
     * falls to the default builder branch.
     */
    public final int type;
    public final ExamActivity voiceExt;

    public ExamActivityTask(ExamActivity examActivity, int i) {
        this.type = i;
        this.voiceExt = examActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.type) {
            case 0: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                this.voiceExt.showLevelSelect();
                return unit;
            }
            case 1: {
                ExamActivity examActivity = this.voiceExt;
                // Clears the room, saves the current level to the session store, then starts a
                // fresh ExamActivity and finishes this one, so the exam screen restarts with that
                // level stored.
                examActivity.roomId = null;
                SessionStore sessionStore = examActivity.store;
                // A store that was never set throws the uninitialized-property exception here,
                // before any activity is started.
                if (sessionStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                sessionStore.setDialogLevel(examActivity.level);
                // The new instance is started before finish is called.
                examActivity.startActivity(new Intent(examActivity, (Class<?>) ExamActivity.class));
                examActivity.finish();
                return unit;
            }
            case 2: {
                ExamActivity examActivity = this.voiceExt;
                examActivity.roomId = null;
                // Clears the room like the branch above, but it neither saves the level nor stops
                // the session before it moves to PartnerActivity.
                examActivity.startActivity(new Intent(examActivity, (Class<?>) PartnerActivity.class));
                examActivity.finish();
                return unit;
            }
            case 3: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.stopSession();
                examActivity.finish();
                return unit;
            }
            case 4: {
                ExamActivity examActivity = this.voiceExt;
                VoiceSession voiceSession = examActivity.speechSession;
                okhttp3.WebSocket sock;
                // The exam_done message is sent only when both a session and its socket exist. The
                // local UI below is cleaned up either way.
                if (voiceSession != null && (sock = voiceSession.webSocket) != null) {
                    sock.send("{\"type\":\"exam_done\"}");
                }
                // Hides doneButton and hiddenText and cancels waitTimer. Each is null-checked, so
                // a view or timer that was never created is skipped.
                View view = examActivity.doneButton;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                CountDownTimer countDownTimer = examActivity.waitTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                View hiddenView = examActivity.hiddenText;
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.GONE);
                }
                return unit;
            }
            case 5: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.stopSession();
                examActivity.showLevelSelect();
                return unit;
            }
            case 6: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                // MapsKt.getValue throws NoSuchElementException when LEVEL_ITEMS has no entry for
                // the current level, so level must be one of its keys before this branch runs.
                examActivity.requestMicPermission((List) MapsKt.getValue(levelItems, examActivity.level));
                return unit;
            }
            case 7: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                this.voiceExt.showLevelSelect();
                return unit;
            }
            case 8: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.stopSession();
                examActivity.startActivity(new Intent(examActivity, (Class<?>) PartnerActivity.class));
                examActivity.finish();
                return unit;
            }
            case 9: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.stopSession();
                examActivity.showLevelSelect();
                return unit;
            }
            case 10: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.stopSession();
                examActivity.finish();
                return unit;
            }
            case 11: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                this.voiceExt.startExam();
                return unit;
            }
            case 12: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                examActivity.requestMicPermission((List) MapsKt.getValue(levelItems, examActivity.level));
                return unit;
            }
            default: {
                LinkedHashMap levelItems = ExamActivity.LEVEL_ITEMS;
                ExamActivity examActivity = this.voiceExt;
                // Unlike every other branch, this returns a new builder made with the activity's
                // scale factor instead of Unit, so a caller using this type gets that builder
                // back.
                return new ExamUiBuilder(examActivity, examActivity.scaleFactor());
            }
        }
    }
}
