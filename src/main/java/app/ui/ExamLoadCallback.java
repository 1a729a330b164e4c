/*
 * Serves two callbacks for the exam screen, and which one is used depends on the overload. With
 * one argument, mode 1 posts a KoziLevelTask carrying the given level to koziView. Any other mode
 * returns a voice level for a float shape. The two-argument form handles the exam-load reply: it
 * shows the preparation step or starts the exam, or reports that the partner left.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;

import com.zaltavik.mouta.ExamActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ExamLoadCallback implements Function2, Function1 {
    public final int mode;
    public final ExamActivity activity;

    public ExamLoadCallback(ExamActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object arg1) {
        ExamActivity activity = this.activity;
        switch (mode) {
            case 1: {
                float amount = (Float) arg1;
                View view = activity.koziView;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("koziView");
                    throw null;
                }
                view.post(new KoziLevelTask(activity, amount, 0));
                return Unit.INSTANCE;
            }
            default: {
                float[] shape = (float[]) arg1;
                LinkedHashMap linkedHashMap = ExamActivity.registry;
                Intrinsics.checkNotNullParameter(shape, "shape");
                // A level is computed only while lastCaption equals "kozi" and a speech session
                // exists; in every other case the result is 0.
                boolean speaking = Intrinsics.areEqual(activity.lastCaption, "kozi");
                float f = 0.0f;
                if (speaking) {
                    VoiceSession voiceSession = activity.speechSession;
                    if (voiceSession != null) {
                        f = voiceSession.sampleLevel(shape);
                    }
                }
                return Float.valueOf(f);
            }
        }
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        JSONObject reply = (JSONObject) arg1;
        String error = (String) arg2;
        LinkedHashMap linkedHashMap = ExamActivity.registry;
        Intrinsics.checkNotNullParameter(reply, "reply");
        ExamActivity activity = this.activity;
        // A reply that arrives after the activity began finishing is ignored, so no screen change
        // runs on a closing activity.
        if (activity.isFinishing()) {
            return Unit.INSTANCE;
        }
        if (error != null) {
            activity.showPartnerLeft();
        } else {
            // The reply is stored before either screen opens, so showPrep and startExam can read
            // examJson.
            activity.examJson = reply;
            JSONObject preparation = reply.optJSONObject("preparation");
            if (preparation != null) {
                activity.showPrep(preparation);
            } else {
                activity.startExam();
            }
        }
        return Unit.INSTANCE;
    }
}
