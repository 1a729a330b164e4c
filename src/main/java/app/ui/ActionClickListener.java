package app.ui;

import android.view.View;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.HomeActivity;
import com.zaltavik.mouta.PartnerActivity;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every kind runs action exactly once per click. kind changes nothing else about the result.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public ActionClickListener(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        kotlin.jvm.functions.Function0 action = this.action;
        switch (kind) {
            case 0:
                int zero = AuthActivity.zero;
                action.invoke();
                break;
            case 1:
                LinkedHashMap map = ExamActivity.itemMap;
                action.invoke();
                break;
            case 2:
                action.invoke();
                break;
            case 3:
                int noFlag = HomeActivity.NO_FLAG;
                action.invoke();
                break;
            case 4:
                List levels = PartnerActivity.levels;
                action.invoke();
                break;
            case 5:
                List levels2 = PartnerActivity.levels;
                action.invoke();
                break;
            default:
                List levels3 = PartnerActivity.levels;
                action.invoke();
                break;
        }
    }
}
