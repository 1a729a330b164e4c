/*
 * Handles ThemesActivity callbacks. The one-argument form reacts to a settings change by
 * refreshing the kozi view's girl setting. The two-argument form receives the reply to the themes
 * request. A successful reply is parsed into ThemeGroup objects, stored in allThemes and filtered
 * by the current search text. An "unauthorized" error ends the session and restarts at the auth
 * screen, and any other error shows the error view. The activity fields used on the path taken
 * must be initialised.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ThemesActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ThemesCallback implements kotlin.jvm.functions.Function1, kotlin.jvm.functions.Function2 {
    public final ThemesActivity activity;
    
    public ThemesCallback(ThemesActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final Object invoke(Object obj) {
        UserSettings settings = (UserSettings)obj;
        Object f = ThemesActivity.THEMES;
        Intrinsics.checkNotNullParameter(settings, "it");
        ((KoziView)this.activity.findViewById(R.id.themes_kozi)).updateGirlFromContext();
        return Unit.INSTANCE;
    }
    
    @Override
    public final Object invoke(Object obj, Object obj2) {
        try {
            JSONObject jsonObject = (JSONObject)obj;
            String error = (String)obj2;
            Object f = ThemesActivity.THEMES;
            Intrinsics.checkNotNullParameter(jsonObject, "reply");
            ThemesActivity themesActivity = this.activity;
            if (themesActivity.progress == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            // Progress is hidden before any branch, so it goes away on success and on every error.
            themesActivity.progress.setVisibility(View.GONE);
            if (error == null) {
                // Expects a "groups" array whose items carry "de" and "fr" labels and a
                // "situations" array of items with their own "de" and "fr" strings; a missing key
                // makes getJSONArray or getString throw before allThemes is assigned, leaving the
                // previous list in place.
                JSONArray jsonArray = jsonObject.getJSONArray("groups");
                int groupsLength = jsonArray.length();
                ArrayList list = new ArrayList(groupsLength);
                for (int i = 0; i < groupsLength; i++) {
                    JSONObject group = jsonArray.getJSONObject(i);
                    JSONArray situations = group.getJSONArray("situations");
                    String deLabel = group.getString("de");
                    Intrinsics.checkNotNullExpressionValue(deLabel, "getString(...)");
                    String frLabel = group.getString("fr");
                    Intrinsics.checkNotNullExpressionValue(frLabel, "getString(...)");
                    int situationsLength = situations.length();
                    ArrayList scenes = new ArrayList(situationsLength);
                    for (int j = 0; j < situationsLength; j++) {
                        JSONObject item = situations.getJSONObject(j);
                        String sceneDe = item.getString("de");
                        Intrinsics.checkNotNullExpressionValue(sceneDe, "getString(...)");
                        String sceneFr = item.getString("fr");
                        Intrinsics.checkNotNullExpressionValue(sceneFr, "getString(...)");
                        scenes.add(new ThemeItem(sceneDe, sceneFr));
                    }
                    list.add(new ThemeGroup(deLabel, frLabel, scenes));
                }

                themesActivity.allThemes = list;

                if (themesActivity.search == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("search");
                    throw null;
                }

                themesActivity.search.setVisibility(View.VISIBLE);
                if (themesActivity.search == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("search");
                    throw null;
                }

                // Filtering with the text already in the search box keeps any query typed before
                // the reply arrived in step with the shown list.
                themesActivity.filterThemes(themesActivity.search.getText().toString());
            } else if (error.equals("unauthorized")) {
                if (themesActivity.store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                themesActivity.store.clearSession();
                // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so back
                // does not return to the themes screen once the session is cleared.
                Intent intent = new Intent(themesActivity, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                themesActivity.startActivity(intent);
            } else {
                if (themesActivity.error == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("error");
                    throw null;
                }
                themesActivity.error.setVisibility(View.VISIBLE);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // A checked JSONException from parsing is rethrown unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
