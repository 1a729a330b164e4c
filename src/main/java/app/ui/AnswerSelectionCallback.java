/*
 * Records or clears one question's chosen option index in a shared answer map when invoked, then
 * redraws that question's badge and label through ExamActivity.bindSpeaker. A null argument
 * removes the entry, so the map only holds keys that have a current selection.
 */
package app.ui;

import android.widget.TextView;

import com.zaltavik.mouta.ExamActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import kotlin.Unit;

public final class AnswerSelectionCallback implements kotlin.jvm.functions.Function1 {
    public final LinkedHashMap answers;
    public final String key;
    public final ExamActivity activity;
    public final ArrayList options;
    public final TextView progressView;
    public final TextView labelView;

    public AnswerSelectionCallback(TextView textView, TextView textView2, ExamActivity examActivity, String str, ArrayList arrayList, LinkedHashMap linkedHashMap) {
        this.answers = linkedHashMap;
        this.key = str;
        this.activity = examActivity;
        this.options = arrayList;
        this.progressView = textView;
        this.labelView = textView2;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is the picked option index, or null when the selection is cleared; any
        // other type fails this cast.
        Integer num = (Integer) obj;
        LinkedHashMap linkedHashMap = ExamActivity.sharedMap;
        if (num == null) {
            this.answers.remove(this.key);
        } else {
            this.answers.put(this.key, num);
        }
        // The redraw runs after the map is changed so that bindSpeaker reads the new state for
        // this key.
        ExamActivity.bindSpeaker(this.progressView, this.labelView, this.activity, this.key, this.options, this.answers);
        return Unit.INSTANCE;
    }
}
