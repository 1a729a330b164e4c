/*
 * Click handler for PartnerActivity: kind 0 runs the back-press handling, and every other kind
 * opens ChatActivity.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zaltavik.mouta.ChatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PartnerClickListener implements android.view.View.OnClickListener {

    public final com.zaltavik.mouta.PartnerActivity activity;

    public final int kind;


    public PartnerClickListener(com.zaltavik.mouta.PartnerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        com.zaltavik.mouta.PartnerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                activity.onBackPressed();
                return;

            }
            default: {
                Intent intent = new Intent(activity, ChatActivity.class);
                SessionStore store = activity.store;
                // store is lateinit, so an unset store throws before any Intent is started.
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // The admin extra is read from the SharedPreferences behind the store under the
                // key is_admin and is false when the key is absent; the cast throws
                // ClassCastException if store.store is not a SharedPreferences.
                activity.startActivity(intent.putExtra("admin",
                        ((SharedPreferences) store.store).getBoolean("is_admin", false)));
                return;

            }
        }
    }
}
