/*
 * Runs one of several small UI actions chosen by kind, casting payload to the type that action
 * needs: an auth activity, a two-argument callback, a chat activity, a dialog, a plain function or
 * a context. The payload must match its kind, or run throws a ClassCastException.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.R;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The error is hidden; the mood is applied only once kozi has been set.
                if (((AuthActivity)this.payload).error != null) {
                    ((AuthActivity)this.payload).error.setVisibility(View.GONE);
                }
                if (((AuthActivity)this.payload).kozi != null) {
                    AuthActivity authActivity = (AuthActivity)this.payload;
                    authActivity.applyMood(authActivity.state);
                }
                break;
            case 1:
                // Reports a network failure by passing an empty reply and the error string
                // "network" to the callback.
                JSONObject reply2 = new JSONObject();
                kotlin.jvm.functions.Function2 report2 = (kotlin.jvm.functions.Function2)this.payload;
                report2.invoke(reply2, "network");
                break;
            case 2:
                ScrollView scrollView = ((ChatActivity)this.payload).scroll;
                if (scrollView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scroll");
                    throw null;
                }
                // Scrolls the chat to its last content; the scroll field must already be
                // initialised.
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case 3:
                Dialog dialog = (Dialog)this.payload;
                // Only a dialog still showing is dismissed, so running this after it has closed
                // does nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 4:
                ((kotlin.jvm.functions.Function0)this.payload).invoke();
                break;
            // Any kind other than 0 to 4 shows a long toast saying the update install failed.
            default:
                Toast.makeText((Context)this.payload, R.string.update_install_failed, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
