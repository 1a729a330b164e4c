/*
 * Handles a server reply on the chat screen as a (reply, error) pair, where a non-null error
 * string means failure. Code 0 refreshes one message's reaction row from the reply. Any other code
 * follows a message send: it reloads messages on success and puts the text held in key back into
 * the input on failure.
 */
package app.ui;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;
import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.R;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ChatReplyCallback implements Function2 {
    public final ChatActivity activity;
    public final String key;
    public final int code;

    public ChatReplyCallback(ChatActivity activity, String key, int code) {
        this.code = code;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (code) {
            case 0:
                JSONObject p1 = (JSONObject) obj;
                String str = (String) obj2;
                // The reply object must be non-null even when an error is passed; otherwise the
                // Kotlin null check throws.
                Intrinsics.checkNotNullParameter(p1, "reply");
                if (str != null) {
                    Toast.makeText(activity, R.string.error_server, 0).show();
                } else {
                    // key finds the reactions row for that message; if the row is no longer
                    // registered, the reply is dropped.
                    LinearLayout linearLayout = (LinearLayout) activity.emojiCounts.get(key);
                    if (linearLayout != null) {
                        activity.renderReactions(linearLayout, key, p1.optJSONArray("reactions"));
                    }
                }
                return Unit.INSTANCE;
            default:
                JSONObject p12 = (JSONObject) obj;
                String str2 = (String) obj2;
                Intrinsics.checkNotNullParameter(p12, "<unused var>");
                if (str2 == null) {
                    activity.fetchMessages();
                } else if (str2.equals("too_fast") || str2.equals("too_many")) {
                    TextView textView = activity.input;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    textView.setText(key);
                    Toast.makeText(activity, R.string.chat_slow_down, 0).show();
                } else {
                    TextView textView2 = activity.input;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("input");
                        throw null;
                    }
                    textView2.setText(key);
                    Toast.makeText(activity, R.string.error_server, 0).show();
                }
                return Unit.INSTANCE;
        }
    }
}
