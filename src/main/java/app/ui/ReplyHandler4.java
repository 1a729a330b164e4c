/*
 * Handles a JSON reply with an optional error string for one of two screens; the constructor used
 * sets the mode. The shared fields mean different things per mode. In mode 0, token is the string
 * resource to show on success and key holds the open dialog. In mode 1, token is a translation
 * request id and key is the cache key. Any throwable from the handling is rethrown unchanged.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReplyHandler4 implements Function2 {
    public final int mode;
    public final int token;
    public final KeyEvent.Callback target;
    public final Object context;
    public final Serializable key;

    public ReplyHandler4(int token, DialogActivity target, JSONObject context, String key) {
        this.mode = 1;
        this.token = token;
        this.target = target;
        this.context = context;
        this.key = key;
    }

    public ReplyHandler4(TextView target, AdminActivity context, int token, ObjectRef key) {
        this.mode = 0;
        this.target = target;
        this.context = context;
        this.token = token;
        this.key = key;
    }

    @Override
    public final Object invoke(Object reply, Object error) {
        try {
            JSONObject replyJson = (JSONObject) reply;
            String errorString = (String) error;
            switch (mode) {
                case 0: {
                    int initialTab = AdminActivity.INITIAL_TAB;
                    Intrinsics.checkNotNullParameter(replyJson, "<unused var>");
                    ((TextView) target).setEnabled(true);
                    // The toast shows the server error text or the success resource in token; 1 is
                    // the long duration.
                    Toast.makeText((AdminActivity) context, errorString != null ? R.string.error_server : token, 1).show();
                    if (errorString == null) {
                        // The dialog is dismissed and the overview reloaded only on success, so a
                        // failed request leaves the dialog open for another try.
                        ObjectRef dialogRef = (ObjectRef) key;
                        Dialog openedDialog = (Dialog) dialogRef.element;
                        if (openedDialog != null) {
                            openedDialog.dismiss();
                        }
                        ((AdminActivity) context).loadOverview();
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    int nextId = DialogActivity.MARKER;
                    Intrinsics.checkNotNullParameter(replyJson, "reply");
                    DialogActivity dialogActivity = (DialogActivity) target;
                    // Ignore replies to an outdated request or for a different dialog.
                    if (token != dialogActivity.translationRequestId || dialogActivity.dialogJson != (JSONObject) context) {
                        return Unit.INSTANCE;
                    }
                    // The translation button leaves its busy state before the result is checked,
                    // so it is reset even when an error is reported.
                    dialogActivity.updateTranslationButton(false);
                    if (errorString == null) {
                        // getJSONArray throws when "translations" is missing. The catch block
                        // below rethrows that, after the button was already reset.
                        JSONArray translations = replyJson.getJSONArray("translations");
                        Map translationCache = dialogActivity.translations;
                        ArrayList translationLines = new ArrayList(translations.length());
                        int index = 0;
                        int length = translations.length();
                        while (index < length) {
                            translationLines.add(translations.getString(index));
                            index++;
                        }
                        // Any earlier list for the same key is replaced.
                        translationCache.put((String) key, translationLines);
                        dialogActivity.renderLines();
                    } else {
                        if (errorString.equals("unauthorized")) {
                            dialogActivity.signOut();
                        } else {
                            Toast.makeText(dialogActivity, R.string.translation_error, 1).show();
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type lets this line use
            // throw, which ends the path for the compiler without wrapping the exception.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
