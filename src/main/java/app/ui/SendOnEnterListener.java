/*
 * Editor action listener for the chat input that sends the message on the keyboard's send action.
 * It returns true only for that action, so every other action keeps its default handling.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltavik.mouta.ChatActivity;

public final class SendOnEnterListener implements TextView.OnEditorActionListener {
    public final ChatActivity activity;

    public SendOnEnterListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 4 = EditorInfo.IME_ACTION_SEND
        if (i == 4) {
            this.activity.sendMessage();
        }
        return i == 4;
    }
}
