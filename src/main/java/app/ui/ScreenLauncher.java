/*
 * Opens one of the app's screens from HomeActivity when invoked, chosen by the screen index: 0
 * plans, 1 main, 2 themes, 3 exam, 4 partner, 5 admin.
 */
package app.ui;

import android.content.Intent;

import kotlin.Unit;
import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.HomeActivity;
import com.zaltavik.mouta.MainActivity;
import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.PlansActivity;
import com.zaltavik.mouta.ThemesActivity;
import kotlin.jvm.functions.Function0;

public final class ScreenLauncher implements Function0 {
    public final HomeActivity activity;
    public final int screen;

    public ScreenLauncher(HomeActivity activity, int screen) {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Class cls;
        switch (screen) {
            case 0:
                cls = PlansActivity.class;
                break;
            case 1:
                cls = MainActivity.class;
                break;
            case 2:
                cls = ThemesActivity.class;
                break;
            case 3:
                cls = ExamActivity.class;
                break;
            case 4:
                cls = PartnerActivity.class;
                break;
            case 5:
                cls = AdminActivity.class;
                break;
            // Any other index falls back to the plans screen, so an out-of-range value does not
            // throw here.
            default:
                cls = PlansActivity.class;
                break;
        }
        // The intent names the class directly and carries no extras. Unit is returned to satisfy
        // the Kotlin Function0 contract.
        this.activity.startActivity(new Intent(this.activity, (Class<?>) cls));
        return Unit.INSTANCE;
    }
}
