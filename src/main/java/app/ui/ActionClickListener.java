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
    public final l.a_2 action;

    public ActionClickListener(l.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        l.a_2 action = this.action;
        switch (kind) {
            case 0:
                int zero = AuthActivity.zero;
                action.a();
                break;
            case 1:
                LinkedHashMap map = ExamActivity.itemMap;
                action.a();
                break;
            case 2:
                action.a();
                break;
            case 3:
                int noFlag = HomeActivity.NO_FLAG;
                action.a();
                break;
            case 4:
                List levels = PartnerActivity.levels;
                action.a();
                break;
            case 5:
                List levels2 = PartnerActivity.levels;
                action.a();
                break;
            default:
                List levels3 = PartnerActivity.levels;
                action.a();
                break;
        }
    }
}
