/*
 * Routes one view click by action code, and casts the stored target to the activity or view that
 * the code expects, so action and target must match. Action 0 reloads the admin overview, 1 backs
 * out of the exam, 3 triggers a nod, and any other code loads themes. Action 2 shows the home bell
 * dialog. When the session JSON has not loaded, it shows a loading dialog and requests billing
 * status with the stored session token; a RequestCallback in mode 3 handles the reply. Otherwise
 * it builds a three-line usage summary from the JSON.
 */
package app.ui;

import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;


import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.HomeActivity;
import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ThemesActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final KeyEvent.Callback target;

    public MenuClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (action) {
            case 0: {
                int i = AdminActivity.INITIAL_TAB;
                ((AdminActivity) target).loadOverview();
                return;
            }
            case 1: {
                LinkedHashMap linkedHashMap = ExamActivity.registry;
                ((ExamActivity) target).onBackPressed();
                return;
            }
            case 2: {
                int i2 = HomeActivity.NO_FLAG;
                HomeActivity thisActivity = (HomeActivity) target;
                JSONObject sessionState = thisActivity.sessionJson;
                int titleRes = R.string.bell_title;
                if (sessionState == null) { // not loaded yet
                    Mood mood = Mood.TALK;
                    String statusText = thisActivity.getString(R.string.bell_title);
                    Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                    String bellLoading = thisActivity.getString(R.string.bell_loading);
                    Intrinsics.checkNotNullExpressionValue(bellLoading, "getString(...)");

                    OfferDialog.showMoodDialog(thisActivity, mood, statusText, bellLoading, null, null, thisActivity.getString(R.string.bell_close), null, 176);

                    SessionStore store = new SessionStore(thisActivity);
                    String str = Api.baseUrl;
                    Api.get("/billing/status", store.getSessionToken(), new RequestCallback(thisActivity, store, 3));
                } else { // loaded
                    // Used time rounds down: 150 seconds shows as 2 minutes.
                    int usedMinutes = sessionState.optInt("usedSeconds") / 60;

                    // null means unlimited usage.
                    Integer minutesLeft;
                    if (sessionState.isNull("remainingSeconds")) {
                        minutesLeft = null;
                    } else {
                        // Remaining time rounds up, so any partial minute counts: 61 seconds gives
                        // (61 + 59) / 60 = 2, and 0 gives 0.
                        minutesLeft = (sessionState.optInt("remainingSeconds") + 59) / 60;
                    }
                    String[] parts = {thisActivity.getString(R.string.bell_today, Integer.valueOf(usedMinutes))};

                    ArrayList currentPayload = new ArrayList<>(java.util.Arrays.asList(parts));
                    currentPayload.add(minutesLeft == null ? thisActivity.getString(R.string.bell_unlimited)
                            : thisActivity.getString(R.string.bell_left, minutesLeft));

                    String kind = sessionState.optString("kind");
                    String bellModeText;
                    if (Intrinsics.areEqual(kind, "lifetime")) {
                        bellModeText = thisActivity.getString(R.string.bell_lifetime);
                    } else if (Intrinsics.areEqual(kind, "paid")) {
                        // paidUntil is read as epoch milliseconds and formatted with the device's
                        // date format.
                        bellModeText = thisActivity.getString(R.string.bell_paid,
                                DateFormat.getDateFormat(thisActivity).format(new Date(sessionState.optLong("paidUntil"))));
                    } else if (sessionState.optBoolean("trialOver")) {
                        bellModeText = thisActivity.getString(R.string.bell_trial_over);
                    } else {
                        // Trial days left, rounded up and at least 1.
                        Number daysLeft;
                        if (!sessionState.isNull("trialEndsAt") && sessionState.has("trialEndsAt") && !sessionState.optBoolean("trialOver")) {
                            // Adding one day minus 1 ms before dividing gives a ceiling: 30 hours
                            // left is 194,399,999 / 86,400,000 = 2 days. Past dates produce 0 or
                            // less, which the next line raises to 1.
                            int days = (int) ((sessionState.optLong("trialEndsAt") - System.currentTimeMillis() + 86399999L)
                                    / 86400000L);
                            daysLeft = days < 1 ? 1 : days;
                        } else {
                            daysLeft = null;
                        }
                        if (daysLeft != null) {
                            Object[] formatArgs = new Object[1];
                            int dayCount = daysLeft.intValue();
                            Resources resources = thisActivity.getResources();
                            formatArgs[0] = dayCount;
                            bellModeText = resources.getQuantityString(R.plurals.bell_trial_left, dayCount, formatArgs);
                            if (bellModeText == null) {
                                bellModeText = thisActivity.getString(R.string.bell_free);
                                Intrinsics.checkNotNullExpressionValue(bellModeText, "getString(...)");
                            }
                        } else {
                            bellModeText = thisActivity.getString(R.string.bell_free);
                            Intrinsics.checkNotNullExpressionValue(bellModeText, "getString(...)");
                        }
                    }
                    currentPayload.add(bellModeText);

                    int shownBell;
                    // The quota counts as used up only when a limit exists and the rounded-up
                    // minutes are below 1; unlimited plans never reach this state.
                    if (minutesLeft != null && minutesLeft.intValue() < 1) {
                        shownBell = 1;
                    } else {
                        shownBell = 0;
                    }

                    Mood mood2 = shownBell != 0 ? Mood.SAD : Mood.HAPPY;
                    String bellReply = thisActivity.getString(shownBell != 0 ? R.string.bell_title_done : titleRes);
                    Intrinsics.checkNotNullExpressionValue(bellReply, "getString(...)");

                    // The lines are joined with newlines. A subscribe button with a ScreenLauncher
                    // appears only for the "free" kind or an exhausted quota; otherwise its label
                    // is null.
                    OfferDialog.showMoodDialog(thisActivity, mood2, bellReply, CollectionsKt.joinToString(currentPayload, "\n", "", "", -1, "...", null),
                            !Intrinsics.areEqual(sessionState.optString("kind"), "free") && shownBell == 0 ? null
                                    : thisActivity.getString(R.string.quota_subscribe), new ScreenLauncher(thisActivity, 0),
                            thisActivity.getString(R.string.bell_close), null, 128);

                    // Opening the dialog with loaded data hides the home bell dot.
                    thisActivity.findViewById(R.id.home_bell_dot).setVisibility(View.GONE);
                }
                return;
            }
            case 3: {
                int i5 = KoziView.NO_FLAG;
                ((KoziView) target).triggerNod();
                return;
            }
            default: {
                Object themes = ThemesActivity.THEMES;
                ((ThemesActivity) target).loadThemes();
                return;
            }
        }
    }
}
