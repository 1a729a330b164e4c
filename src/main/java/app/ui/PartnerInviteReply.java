package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * Reply callback for a partner invite: when enabled, an error shows a toast,
 * otherwise the room screen opens.
 */
public final class PartnerInviteReply implements Function2 {
  public final boolean enabled;
  public final Activity activity;
  public final String fallbackPartner;

  public PartnerInviteReply(Activity activity, String fallbackPartner, boolean enabled) {
    this.enabled = enabled;
    this.activity = activity;
    this.fallbackPartner = fallbackPartner;
  }

  /**
   * The reply is ignored when not enabled, and Unit.INSTANCE is returned on every path.
   */
  @Override
  public final Object invoke(Object reply, Object errorObj) {
    JSONObject j = (JSONObject) reply;
    String error = (String) errorObj;
      if (enabled) {
        Activity activity = this.activity;
        // A non-null error takes precedence, and the reply object is read only when error is null.
        if (error != null) {
          Toast.makeText(activity, R.string.partner_invite_gone, Toast.LENGTH_LONG).show();
      } else {
        // Open the room screen with the reply's partner, or the fallback one.
        JSONObject room = j.optJSONObject("room");
        // partner is null only when the reply has no room object, and then the fallback partner is
        // sent.
        String partner = room != null ? room.optString("partner") : null;
        if (partner == null) partner = fallbackPartner;
        activity.startActivity(
          new Intent(activity, PartnerActivity.class)
            .putExtra("mode", "room")
            .putExtra("partner", partner));
      }
    }
    return Unit.INSTANCE;
  }
}
