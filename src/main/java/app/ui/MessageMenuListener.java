/*
 * Long-press handler for a chat message that opens a rounded popup just above the message's text
 * view. The popup holds one button per entry in ChatActivity.reactionEmojis. When an admin presses
 * another user's message, it also adds a delete button after a divider. Any popup already stored
 * in reactionPopup is dismissed first and replaced by the new one, so this path leaves one menu
 * open. Reaction buttons pass the popup, message key and emoji to ClickAction. The delete button
 * passes the popup, text, key and row layout to ActionClickListener2.
 */
package app.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltavik.mouta.ChatActivity;
import com.zaltavik.mouta.R;

import java.util.List;

import org.json.JSONObject;

public final class MessageMenuListener implements View.OnLongClickListener {
    public final ChatActivity activity;
    public final TextView anchor;
    public final boolean fromUser;
    public final JSONObject message;
    public final String messageKey;
    public final LinearLayout rowLayout;

    public MessageMenuListener(ChatActivity activity, TextView textView, String str, boolean z, LinearLayout linearLayout, JSONObject jSONObject) {
        this.activity = activity;
        this.anchor = textView;
        this.messageKey = str;
        this.fromUser = z;
        this.rowLayout = linearLayout;
        this.message = jSONObject;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        String messageKey = this.messageKey;
        ChatActivity activity = this.activity;
        // Admins may delete messages that are not their own
        boolean canDelete = activity.isAdmin && !this.fromUser;
        // Only the delete button uses the text, which it receives together with the key and row.
        String text = this.message.optString("text");
        PopupWindow oldPopup = activity.reactionPopup;
        if (oldPopup != null) {
            oldPopup.dismiss();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(activity.dp(8), activity.dp(6), activity.dp(8), activity.dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(activity.dp(28));
        background.setColor(-1);
        background.setStroke(activity.dp(1), -1647365);
        layout.setBackground(background);
        layout.setElevation(activity.dp(8));
        // -2 is WRAP_CONTENT for width and height, and the true flag makes the popup focusable.
        PopupWindow popup = new PopupWindow(layout, -2, -2, true);
        popup.setElevation(activity.dp(8));
        // A transparent window background together with outside touch lets a tap outside close the
        // popup, while the layout's own rounded background stays visible.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        for (String emoji : (List<String>) ChatActivity.reactionEmojis) {
            TextView emojiView = new TextView(activity);
            emojiView.setText(emoji);
            emojiView.setTextSize(26.0F);
            emojiView.setGravity(Gravity.CENTER);
            emojiView.setPadding(activity.dp(6), activity.dp(2), activity.dp(6), activity.dp(2));
            emojiView.setOnTouchListener(new PressScaleTouchListener());
            // Each button captures its own emoji along with the shared popup and the message key.
            emojiView.setOnClickListener(new ClickAction(popup, activity, messageKey, emoji, 0));
            layout.addView(emojiView);
        }
        if (canDelete) {
            View divider = new View(activity);
            divider.setBackgroundColor(-1647365);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(activity.dp(1), activity.dp(28));
            params.setMarginStart(activity.dp(4));
            params.setMarginEnd(activity.dp(4));
            layout.addView(divider, params);
            TextView deleteView = new TextView(activity);
            deleteView.setText("\ud83d\uddd1\ufe0f");
            deleteView.setTextSize(22.0F);
            deleteView.setPadding(activity.dp(6), activity.dp(2), activity.dp(6), activity.dp(2));
            deleteView.setContentDescription(activity.getString(R.string.chat_delete));
            deleteView.setOnClickListener(new ActionClickListener2(popup, activity, text, messageKey, this.rowLayout));
            layout.addView(deleteView);
        }
        // Measuring with unspecified specs gives the layout's natural height, which the offset
        // below needs before the popup is shown.
        layout.measure(0, 0);
        activity.reactionPopup = popup;
        // The y offset counts from the anchor's bottom edge. For example, a 40px anchor and a 60px
        // menu, with dp(6) at 18px, give -118, which lifts the menu wholly above the bubble with a
        // gap.
        View anchor = this.anchor;
        // Show the menu just above the message bubble
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - layout.getMeasuredHeight() - activity.dp(6));
        // The menu starts at 70% scale and grows to full size over 180 ms.
        layout.setScaleX(0.7F);
        layout.setScaleY(0.7F);
        layout.animate().scaleX(1.0F).scaleY(1.0F).setDuration(180L).start();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
