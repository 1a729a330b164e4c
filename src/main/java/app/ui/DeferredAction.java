/*
 * Runs one of four deferred actions when invoked as a Kotlin Function0, selected by type. These
 * are deleting a chat message on the server, creating an exam from collected entries, reporting a
 * picked list entry, or starting an update download. Every branch returns Unit, and a
 * JSONException from any branch escapes unchecked.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.ExamActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeferredAction implements Function0 {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public DeferredAction(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.type) {
                case 0: {
                    ChatActivity chatActivity = (ChatActivity) this.first;
                    String str2 = (String) this.second;
                    // The request body is {"id": <message id>}, and the same id goes to the reply
                    // handler together with the message bubble.
                    JSONObject body = new JSONObject().put("id", str2);
                    SessionStore sessionStore = chatActivity.store;
                    if (sessionStore == null) {
                        // Fails when the store was never set; throw null is unreachable.
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String token = sessionStore.getSessionToken();
                    Api.postJson$default("/admin/chat", body, token, new ReplyHandler3(chatActivity, (LinearLayout) this.third, str2, 2), 8);
                    break;
                }
                case 1: {
                    LinkedHashMap linkedHashMap2 = (LinkedHashMap) this.third;
                    // Copies the map by size: an empty map for none, a singleton for one entry,
                    // otherwise a LinkedHashMap that keeps insertion order.
                    int size = linkedHashMap2.size();
                    Map copy;
                    if (size == 0) {
                        copy = Collections.emptyMap();
                    } else if (size == 1) {
                        Map.Entry entry = (Map.Entry) linkedHashMap2.entrySet().iterator().next();
                        copy = Collections.singletonMap(entry.getKey(), entry.getValue());
                    } else {
                        copy = new LinkedHashMap(linkedHashMap2);
                    }
                    JSONObject jSONObject = new JSONObject(copy);
                    ((ExamActivity) this.first).createExam((List) this.second, jSONObject);
                    break;
                }
                case 2: {
                    Integer id = ((ListEntry) this.second).id;
                    ((AnswerSelectionCallback) this.first).invoke(id);
                    // The dialog reference may still be unset; then only the callback runs.
                    Dialog dialog = (Dialog) ((Ref.ObjectRef) this.third).element;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
                default:
                    ((Ref.BooleanRef) this.first).element = true;
                    UpdateManager.downloadUpdate((Activity) this.second, (JSONObject) this.third);
                    break;
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchanged, because invoke cannot declare it.
            throw sneakyThrow(e);
        }
    }

    /** Relance l'exception telle quelle, sans la déclarer. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
