package app.ui;

import android.content.Context;

/**
 * Polls the partner status every five seconds; the request is skipped while
 * there is no activity or no stored session token.
 */
public final class PartnerStatusPoller implements Runnable {
  @Override
  public final void run() {
    Context ctx = PartnerInviteNotifier.resumedActivity;
    if (ctx != null) {
      String token =
        ctx.getSharedPreferences("mouta", 0)
          .getString("session_token", null);
      if (token != null) {
        String baseUrl = Api.baseUrl;
        Api.get("/partner/status", token, new ReplyHandler(8));
    }
  }
    // The poll is reposted on every run, even when the request was skipped, so the loop never
    // stops on its own.
    PartnerInviteNotifier.mainHandler.postDelayed(this, 5000);
}
}
