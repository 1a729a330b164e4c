package app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.R;

import app.ui2.Unit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each kind is one small callback on target. c serves the reply kinds, as (reply, error); apply2
 * serves kind 6, which loads Kozi's sprites by key.
 */
public final class ReplyHandler2 implements l.p_2 {
    public final int kind;
    public final Object target;

    public ReplyHandler2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object apply2(Object key) {
        return SpriteCache.loadSprite((Context) this.target, (String) key);
    }

    @Override
    public final Object c(Object reply, Object error) {
        String code = (String) error;
        switch (this.kind) {
            case 0: {
                // The retry of the "account in use" dialog: the dialog closes once the account is
                // no longer in use elsewhere.
                Button button = (Button) this.target;
                button.setEnabled(true);
                if (code == null && !((JSONObject) reply).optBoolean("inUse")) {
                    new AccountDialogTask(2).run();
                } else {
                    Toast.makeText(button.getContext(), R.string.error_account_in_use, Toast.LENGTH_LONG).show();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The admin overview: the progress shown by loadOverview is hidden, then the
                // selected tab is drawn again from the new config.
                com.zaltavik.mouta.AdminActivity activity = (com.zaltavik.mouta.AdminActivity) this.target;
                m.d_2.e(reply, "reply");
                activity.progress.setVisibility(android.view.View.GONE);
                if (code != null) {
                    Toast.makeText(activity, "network".equals(code) ? R.string.error_network : R.string.error_server, Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                activity.setConfig((JSONObject) reply);
                activity.selectTab(activity.getSelectedTab());
                return Unit.INSTANCE;
            }
            case 2: {
                AuthActivity activity = (AuthActivity) this.target;
                if (code == null) {
                    activity.showBubble(activity.getString(R.string.auth_kozi_verify));
                } else {
                    activity.showError(activity.errorMessage(code));
                }
                return Unit.INSTANCE;
            }
            case 3:
                // The chat list; a failed poll leaves the rows as they are.
                if (code == null) {
                    ((com.zaltavik.mouta.ChatActivity) this.target).showMessages((JSONObject) reply);
                }
                return Unit.INSTANCE;
            case 4: {
                // The chat messages newer than the "seen" marker; errors leave the badge alone.
                if (code == null) {
                    JSONArray messages = ((JSONObject) reply).optJSONArray("messages");
                    ((ReferralCallback) this.target).b(messages == null ? 0 : messages.length());
                }
                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
