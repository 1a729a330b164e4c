/*
 * Posts a user update from an admin screen. On click it disables the status view, adds the user id
 * to the prepared payload and sends it to /admin/user with the session token. The response goes to
 * ReplyHandler4 together with the view, the resource id and the dialog holder.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.AdminActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserUpdateListener implements View.OnClickListener {
    public final TextView statusView;
    public final JSONObject payload;
    public final String id;
    public final AdminActivity activity;
    public final int resId;
    public final Ref.ObjectRef dialog;

    public UserUpdateListener(TextView textView, JSONObject jSONObject, String str, AdminActivity adminActivity, int i, Ref.ObjectRef dialogHolder) {
        this.statusView = textView;
        this.payload = jSONObject;
        this.id = str;
        this.activity = adminActivity;
        this.resId = i;
        this.dialog = dialogHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The status view is disabled before the request so a second tap cannot post again.
            this.statusView.setEnabled(false);
            String str = Api.baseUrl;
            // put changes the payload object itself and returns it, so the sent body is the
            // caller's object with "id" set.
            JSONObject put = this.payload.put("id", this.id);
            Intrinsics.checkNotNullExpressionValue(put, "put(...)");
            AdminActivity adminActivity = this.activity;
            SessionStore sessionStore = adminActivity.store;
            // store is late-initialized; a click before it is set throws instead of posting.
            if (sessionStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            Api.postJson$default("/admin/user", put, sessionStore.getSessionToken(), new ReplyHandler4(this.statusView, adminActivity, this.resId, this.dialog), 8);
        } catch (JSONException exception) {
            // JSONException is a checked exception; it is rethrown unchanged, without wrapping.
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
