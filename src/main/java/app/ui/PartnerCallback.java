/*
 * Reply callbacks for PartnerActivity, dispatched on kind. As a one-argument function it receives
 * the level the user picked and saves it on the activity and in the SessionStore; kinds other than
 * 2 then also move to the online screen. As a two-argument function it receives a server reply and
 * an error string that is null on success. Depending on kind, it applies the reply as server
 * state, finishes the activity or shows an error. PartnerTask kind 7 builds kind 3, which takes
 * the default branch of the two-argument form.
 */
package app.ui;

import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PartnerCallback implements Function2, Function1 {

    public final PartnerActivity activity;

    public final int kind;


    public PartnerCallback(PartnerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object obj) {
        PartnerActivity activity = this.activity;
        int kind = this.kind;
        String str = (String) obj;

        switch (kind) {
            case 2: {
                Intrinsics.checkNotNullParameter(str, "picked");
                // The field is set before the store is read, so the activity keeps the pick even
                // if the lateinit store check below throws.
                activity.selectedLevel = str;
                SessionStore store = activity.store;
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                store.setDialogLevel(str);
                return Unit.INSTANCE;

            }
            default: {
                Intrinsics.checkNotNullParameter(str, "picked");
                activity.selectedLevel = str;
                SessionStore store = activity.store;
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                store.setDialogLevel(str);
                activity.showOnlineScreen();
                return Unit.INSTANCE;

            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        PartnerActivity activity = this.activity;
        int kind = this.kind;
        JSONObject jSONObject = (JSONObject) obj;

        String str = (String) obj2;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(jSONObject, "reply");
                // areEqual is null-safe, so a null error falls through to the next test; any other
                // error string is neither unauthorized nor null and is dropped here with no
                // message.
                if (Intrinsics.areEqual((Object) str, (Object) "unauthorized")) {
                    activity.finish();
                } else if (str == null && activity.resumed) {
                    // A success reply is applied only while the activity is resumed, so a reply
                    // that lands while it is paused changes nothing.
                    activity.applyServerState(jSONObject);
                }
                return Unit.INSTANCE;

            }
            case 1: {
                Intrinsics.checkNotNullParameter(jSONObject, "reply");
                if (Intrinsics.areEqual((Object) str, (Object) "unauthorized")) {
                    activity.finish();
                } else if (str != null) {
                    PartnerActivity partnerActivity = activity;
                    String string = activity.getString(R.string.partner_error);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    // The retry action is PartnerTask kind 9, which calls startSearch.
                    PartnerActivity.showError(partnerActivity, string, new PartnerTask(activity, 9));
                } else {
                    activity.applyServerState(jSONObject);
                }
                return Unit.INSTANCE;

            }
            default: {
                Intrinsics.checkNotNullParameter(jSONObject, "reply");
                // Here unauthorized is not singled out: any non-null error, including that one,
                // shows the room-gone message with a null retry action.
                if (str != null) {
                    String string = activity.getString(R.string.partner_room_gone);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    PartnerActivity.showError(activity, string, null);
                } else {
                    activity.applyServerState(jSONObject);
                }
                return Unit.INSTANCE;

            }
        }
    }
}
