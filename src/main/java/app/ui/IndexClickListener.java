/*
 * Passes a fixed index to a screen on click. Action 0 selects that tab on an AdminActivity; any
 * other action requests practice for just that index on an ExamActivity.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ExamActivity;

import java.util.LinkedHashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class IndexClickListener implements View.OnClickListener {

    public final int action;

    public final Activity target;

    public final int index;

    /**
     * Arguments arrive as (index, action, activity), which is not field order.
     */
    public IndexClickListener(int i, int i2, Activity activity) {
        this.action = i2;
        this.target = activity;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Activity activity = this.target;
        int i = this.index;
        switch (this.action) {
            case 0:
                int i2 = AdminActivity.INITIAL_TAB;
                ((AdminActivity) activity).selectTab(i);
                return;
            default:
                LinkedHashMap linkedHashMap = ExamActivity.stateMap;
                // The request holds only this one index; index 2, for example, becomes [2].
                List list = CollectionsKt.listOf(Integer.valueOf(i));
                ExamActivity examActivity = (ExamActivity) activity;
                examActivity.requestPractice(list);
                return;
        }
    }
}
