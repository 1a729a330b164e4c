/*
 * One click listener serves several `SettingsPanel` menu controls, and the `action` code chosen at
 * construction picks what a click does. Those actions are: open WhatsApp, go to the referral or
 * plans screen, sign out, toggle or close the panel, or save or clear the account key. The
 * navigation cases close the panel before starting the next activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.PlansActivity;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class MenuClickListener2 implements View.OnClickListener {
    public final int action;
    public final SettingsPanel panel;

    public MenuClickListener2(SettingsPanel settingsPanel, int i) {
        this.action = i;
        this.panel = settingsPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        SettingsPanel settingsPanel;
        boolean z2 = false;
        switch (this.action) {
            case 0:
                int i = AuthActivity.zero;
                SettingsPanel settingsPanel2 = this.panel;
                ExamUtils.openWhatsApp(settingsPanel2.activity);
                break;
            case 1:
                SettingsPanel settingsPanel3 = this.panel;
                settingsPanel3.animatePanel(false);
                Activity activity = settingsPanel3.activity;
                // No new activity is launched when the user is already on the referral screen; the
                // panel is still closed.
                if (!(activity instanceof ReferralActivity)) {
                    activity.startActivity(new Intent(activity, (Class<?>) ReferralActivity.class));
                }
                break;
            case 2:
                SettingsPanel settingsPanel4 = this.panel;
                settingsPanel4.animatePanel(false);
                Activity activity2 = settingsPanel4.activity;
                // The same guard applies to the plans screen, so its activity is not stacked on
                // top of itself.
                if (!(activity2 instanceof PlansActivity)) {
                    activity2.startActivity(new Intent(activity2, (Class<?>) PlansActivity.class));
                }
                break;
            case 3:
                SettingsPanel settingsPanel5 = this.panel;
                // The token is read before `beforeSignOut` runs and before the session is cleared,
                // so the logout request can still carry it.
                String tokenOrNull = settingsPanel5.store.getSessionToken();
                settingsPanel5.beforeSignOut.invoke();
                // The server is told about the logout only when a token existed. The local session
                // is cleared and the auth screen opened either way.
                if (tokenOrNull != null) {
                    String baseUrl = Api.baseUrl;
                    Api.postJson$default("/auth/logout", new JSONObject(), tokenOrNull, new ReplyHandler(9), 8);
                }
                settingsPanel5.store.clearSession();
                Activity activity3 = settingsPanel5.activity;
                // 268468224 is `FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK`, which empties
                // the back stack so Back cannot return to the signed-in screens.
                activity3.startActivity(new Intent(activity3, (Class<?>) AuthActivity.class).addFlags(268468224));
                break;
            case 4:
                SettingsPanel settingsPanel6 = this.panel;
                // 0 is `View.VISIBLE`. A hidden panel is opened, and a visible one is closed.
                if (settingsPanel6.panel.getVisibility() != 0) {
                    z2 = true;
                }
                settingsPanel6.animatePanel(z2);
                break;
            case 5:
                SettingsPanel settingsPanel7 = this.panel;
                settingsPanel7.animatePanel(false);
                break;
            case 6:
                SettingsPanel settingsPanel8 = this.panel;
                settingsPanel8.animatePanel(false);
                break;
            case 7:
                settingsPanel = this.panel;
                Activity activity4 = settingsPanel.activity;
                // The key typed into the account field is trimmed, and blank input is ignored
                // instead of being saved.
                String string = StringsKt.trim(((TextView) activity4.findViewById(R.id.account_key_field)).getText().toString()).toString();
                if (string.length() > 0) {
                    settingsPanel.saveKey(string);
                }
                break;
            default:
                settingsPanel = this.panel;
                // The default case saves an empty key, which case 7 never does because it skips
                // empty input.
                settingsPanel.saveKey("");
                break;
        }
    }
}
