/*
 * Shared click listener for chat screen controls, where the action code chooses the effect: 0
 * closes the activity, 1 copies the pending id, and any other value sends the message.
 */
package app.ui;

import android.view.View;

import com.zaltavik.mouta.ChatActivity;

public final class ChatClickListener implements View.OnClickListener {
    public final int action;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                // With no pending id, the click does nothing.
                String str = activity.pendingId;
                if (str != null) {
                    activity.copyToClipboard(str);
                    return;
                }
                return;
            default:
                activity.sendMessage();
                return;
        }
    }
}
