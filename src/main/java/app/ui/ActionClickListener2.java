/*
 * Handles two click actions behind one listener, chosen by the type that the constructor sets. The
 * chat variant closes a popup and asks for confirmation before deleting a chat message; the
 * deletion runs later through DeferredAction type 0. The exam variant looks up a slot's index. It
 * then either shows the slot's general tip sheet or requests tips for that index from the server,
 * and signs out when no session token is stored. Both variants share the generic fields, so each
 * constructor must pair with its own branch in onClick.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Set to 0 by the chat popup constructor and 1 by the exam constructor; onClick treats any
     * non-zero value as the exam case.
     */
    public final int type;
    public final Object source;
    public final Activity activity;
    public final String primary;
    public final String secondary;
    public final Object target;

    public ActionClickListener2(PopupWindow popupWindow, ChatActivity chatActivity, String text, String id, LinearLayout bubble) {
        this.type = 0;
        this.source = popupWindow;
        this.activity = chatActivity;
        this.primary = text;
        this.secondary = id;
        this.target = bubble;
    }

    public ActionClickListener2(LinkedHashMap indexes, String key, ExamActivity examActivity, String title, JSONObject slot) {
        this.type = 1;
        this.source = indexes;
        this.primary = key;
        this.activity = examActivity;
        this.secondary = title;
        this.target = slot;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            switch (this.type) {
                case 0: {
                    ((PopupWindow) source).dismiss();
                    ChatActivity chatActivity = (ChatActivity) activity;
                    String title = chatActivity.getString(R.string.chat_delete_title);
                    String deleteLabel = chatActivity.getString(R.string.chat_delete);
                    DeferredAction onDelete = new DeferredAction(chatActivity, secondary, (LinearLayout) target, 0);
                    String closeLabel = chatActivity.getString(R.string.exam_tips_close);
                    // Mask 128 sets only bit 0x80, so no extra view is added; primary, the message
                    // text, becomes the dialog body.
                    OfferDialog.showMoodDialog(chatActivity, Mood.LISTEN, title, primary, deleteLabel, onDelete, closeLabel, null, 128);
                    break;
                }
                default: {
                    // A key missing from indexes gives null and selects the general tip sheet
                    // instead of a server request.
                    Integer num = (Integer) ((LinkedHashMap) source).get(primary);
                    JSONObject jSONObject = (JSONObject) target;
                    ExamActivity examActivity = (ExamActivity) activity;
                    if (num == null) {
                        ExamUiBuilder tipSheet = (ExamUiBuilder) examActivity.tipSheet.getValue();
                        String string = examActivity.getString(R.string.exam_tips_sub);
                        // The tip payload is the slot's "allgemein" object; optJSONObject yields
                        // null when it is absent.
                        tipSheet.showListenTip(secondary, string, null, jSONObject.optJSONObject("allgemein"));
                    } else {
                        int iIntValue = num.intValue();
                        SessionStore sessionStore = examActivity.store;
                        if (sessionStore == null) {
                            // Throws when the store was never assigned; the following throw null
                            // is unreachable and only ends the branch.
                            Intrinsics.throwUninitializedPropertyAccessException("store");
                            throw null;
                        }
                        String sessionToken = sessionStore.getSessionToken();
                        if (sessionToken == null) {
                            examActivity.signOut();
                        } else {
                            // Example: level B1, slot key "x" and index 2 give
                            // "/exam/tips?level=B1&slot=x&index=2"; getString throws JSONException
                            // if the slot has no "key".
                            Api.get("/exam/tips?level=" + examActivity.level + "&slot=" + jSONObject.getString("key") + "&index=" + iIntValue, sessionToken, new ExamReplyCallback(examActivity, jSONObject, iIntValue));
                        }
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            // JSONException is checked but onClick cannot declare it, so it is rethrown unchanged
            // and unwrapped.
            throw sneakyThrow(e);
        }
    }

    /** Relance l'exception telle quelle, sans la déclarer. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
