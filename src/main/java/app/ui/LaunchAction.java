/*
 * Runs one of two navigation actions as a no-argument Kotlin function, chosen by kind. Kind 0
 * starts the plans screen; any other value opens the system page for allowing installs from
 * unknown sources.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zaltavik.mouta.PlansActivity;
import kotlin.Unit;

public final class LaunchAction implements kotlin.jvm.functions.Function0 {

    /**
     * 0 opens the plans screen; every other value takes the settings branch.
     */
    public final int kind;

    public final Activity activity;

    public LaunchAction(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            // Opens the plan overview.
            case 0: {
                ((android.app.Activity) (activity)).startActivity(new android.content.Intent(((android.content.Context) (((android.app.Activity) (activity)))), PlansActivity.class));
                return Unit.INSTANCE;
            }
            // Opens the system page where "install unknown apps" gets allowed.
            default: {
                Activity activity_ = (Activity) activity;
                // Any failure to start the settings screen, such as no activity handling the
                // intent, is swallowed, so the caller still gets Unit.
                try {
                    // Scoped to this app's package.
                    final Uri packageUri = Uri.parse("package:" + activity_.getPackageName());
                    activity_.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri));
                } catch (final Throwable unused) {
                }
                return Unit.INSTANCE;
            }
        }
    }
}
