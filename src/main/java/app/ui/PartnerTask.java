/*
 * Deferred actions for PartnerActivity, chosen by kind and run when invoke is called, for example
 * as retry actions handed to PartnerActivity.showError. Most kinds call one or two activity
 * methods to cancel, restart or switch screens. Kind 7 instead posts the selected level to
 * /partner/level with the session token and hands the reply to PartnerCallback kind 3. Several
 * kinds repeat another kind's action; for example, 10 and 1 both start the exam.
 */
package app.ui;

import com.zaltavik.mouta.PartnerActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PartnerTask implements Function0 {

    public final PartnerActivity activity;

    public final int kind;


    public PartnerTask(PartnerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
        public final Object invoke() {
        try {
            switch (this.kind) {
                // Only kind 0 returns a Boolean; every other kind returns Unit.INSTANCE.
                case 0: Intrinsics.checkNotNullParameter(this.activity, "context");
                    // Tablet layout from a smallest width of 600 dp.
                    return this.activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
                case 1: this.activity.startExam(); return Unit.INSTANCE;
                case 2: this.activity.showChoiceScreen(); return Unit.INSTANCE;
                case 3: PartnerActivity.showIdEntry(this.activity, null, 3); return Unit.INSTANCE;
                case 4: {
                    String pending = this.activity.pendingPartner;
                    // showIdEntry gets an empty string rather than null when no partner is
                    // pending.
                    PartnerActivity.showIdEntry(this.activity, pending != null ? pending : "", 1); return Unit.INSTANCE;
                }
                case 5: this.activity.sendCancel();
                    PartnerActivity.showIdEntry(this.activity, null, 3); return Unit.INSTANCE;
                case 6: this.activity.sendCancel();
                    this.activity.showOnlineScreen(); return Unit.INSTANCE;
                case 7: SessionStore store = this.activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String sessionToken = store.getSessionToken();
                    // Without a session token no request is sent, and the task just returns Unit.
                    if (sessionToken == null) return Unit.INSTANCE;
                    String baseUrl = Api.baseUrl;
                    JSONObject jSONObject = new JSONObject().put("level", this.activity.selectedLevel);
                    Intrinsics.checkNotNullExpressionValue(jSONObject, "put(...)");
                    Api.postJson$default("/partner/level", jSONObject, sessionToken, new PartnerCallback(this.activity, 3), 8); return Unit.INSTANCE;
                case 8: this.activity.sendCancel();
                    this.activity.showChoiceScreen(); return Unit.INSTANCE;
                case 9: this.activity.startSearch(); return Unit.INSTANCE;
                case 10: this.activity.startExam(); return Unit.INSTANCE;
                case 11: this.activity.showChoiceScreen(); return Unit.INSTANCE;
                case 12: this.activity.showOnlineScreen(); return Unit.INSTANCE;
                case 13: PartnerActivity.showIdEntry(this.activity, null, 3); return Unit.INSTANCE;
                case 14: this.activity.startSearch(); return Unit.INSTANCE;
                default: this.activity.sendCancel();
                    this.activity.showChoiceScreen(); return Unit.INSTANCE;
            }
        } catch (Throwable e) {
            // Any throwable leaves through rethrow$ unwrapped, so callers see the original
            // exception type.
            throw rethrow$(e);
        }
    }

    /**
     * The unchecked cast to T is erased at run time, so the original throwable, checked or not, is
     * thrown as it is. The RuntimeException return type only lets the call site write throw, and
     * nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }
}
