/*
 * Lists conversation themes in an expandable list with live search. onCreate wires the search
 * watcher, the error-view click listener, the animated KoziView, the SettingsPanel and the
 * child-click listener, then calls loadThemes. loadThemes shows the spinner, hides the error and
 * requests /dialogs/themes, with ThemesCallback handling the reply. filterThemes narrows allThemes
 * by the typed words into shownThemes, rebuilds the adapter, expands groups and toggles the
 * no-results view. onResume rebinds the level chips, and back closes the settings panel before
 * leaving.
 */
package com.zaltavik.mouta;

import android.view.View;
import app.ui.ExamUiBuilder;
import app.ui.ExamUtils;
import app.ui.SessionStore;
import app.ui.SearchTextWatcher;
import app.ui.SettingsPanel;
import app.ui.SettingsUtils;
import app.ui.ThemeChildClickListener;
import app.ui.ThemeGroup;
import app.ui.ThemeItem;
import app.ui.ThemesCallback;
import app.ui.ThemesExpandableAdapter;
import app.ui.UnitSupplier;
import app.ui.Api;
import app.ui.MenuClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui2.Maps;
import app.ui2.Pair;


import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ThemesActivity extends Activity {

    /**
     * Fixed map from German theme titles to a short symbol string for each.
     */
    public static final Object THEMES = Maps.mapOf(new Pair[]{
            new Pair("Alltagssituationen", "\u2600\ufe0f"),
            new Pair("Soziale Kontakte", "\ud83e\udd1d"),
            new Pair("Wohnen und Nachbarschaft", "\ud83c\udfe0"),
            new Pair("Arbeit und Beruf", "\ud83d\udcbc"),
            new Pair("Einkaufen und Dienstleistungen", "\ud83d\udecd\ufe0f"),
            new Pair("Beh\u00f6rden und Integration", "\ud83c\udfdb\ufe0f"),
            new Pair("Spontane Gespr\u00e4che", "\ud83d\udcac"),
            new Pair("Beim Arzt", "\ud83e\ude7a"),
            new Pair("In der Apotheke", "\ud83d\udc8a"),
            new Pair("In der B\u00e4ckerei", "\ud83e\udd68"),
            new Pair("Im Supermarkt", "\ud83d\uded2"),
            new Pair("Im Restaurant und Caf\u00e9", "\u2615"),
            new Pair("Beim Friseur", "\ud83d\udc87"),
            new Pair("Bei der Bank", "\ud83c\udfe6"),
            new Pair("Bei der Post und beim Paketdienst", "\ud83d\udce6"),
            new Pair("Beim Einkaufen von Kleidung", "\ud83d\udc55"),
            new Pair("Unterwegs und mit \u00f6ffentlichen Verkehrsmitteln", "\ud83d\ude8c"),
            new Pair("Bei der Ausl\u00e4nderbeh\u00f6rde", "\ud83d\udec2"),
            new Pair("Bei der Anmeldung", "\ud83d\udcdd"),
            new Pair("Am Flughafen", "\u2708\ufe0f"),
            new Pair("Am Bahnhof", "\ud83d\ude86"),
            new Pair("In der Schule und Sprachschule", "\ud83c\udf93"),
            new Pair("Bei der Agentur f\u00fcr Arbeit", "\ud83e\uddd1\u200d\ud83d\udcbc")});
    /**
     * Typed as Object, but filterThemes casts it to an Iterable of ThemeGroup and to a Collection,
     * so whatever is stored here must be a ThemeGroup list; it starts empty.
     */
    public Object allThemes = CollectionsKt.emptyList();
    /**
     * Holds the result of the latest filterThemes call. It is assigned before the adapter is
     * recreated and before groups are expanded by index, so both steps see the current result.
     */
    public List shownThemes = CollectionsKt.emptyList();
    public SessionStore store;
    public TextView emptyView;
    public EditText search;
    public ProgressBar progress;
    public TextView error;
    public ExpandableListView list;
    public SettingsPanel panel;

    @Override
    public void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");

        Configuration userConfig = newBase.getResources().getConfiguration();

        int screenWidthDp = userConfig.smallestScreenWidthDp;
        if (screenWidthDp > 800) {
            float density = (float) screenWidthDp / 800f;
            Configuration customConfig = new Configuration(userConfig);
            customConfig.densityDpi = (int) ((float) userConfig.densityDpi * density);
            customConfig.smallestScreenWidthDp = 800;
            customConfig.screenWidthDp = (int) ((float) userConfig.screenWidthDp / density);
            customConfig.screenHeightDp = (int) ((float) userConfig.screenHeightDp / density);

            Context correctedContext = newBase.createConfigurationContext(customConfig);
            Intrinsics.checkNotNullExpressionValue(correctedContext, "createConfigurationContext(...)");
            super.attachBaseContext(correctedContext);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.store = new SessionStore(this);
        setContentView(R.layout.activity_themes);
        this.progress = (ProgressBar) findViewById(R.id.themes_progress);
        this.error = (TextView) findViewById(R.id.themes_error);
        this.list = (ExpandableListView) findViewById(R.id.themes_list);
        this.search = (EditText) findViewById(R.id.themes_search);
        this.emptyView = (TextView) findViewById(R.id.themes_none);

        // The chain below throws as soon as search, error, store or list is null. loadThemes comes
        // last because it reads progress, error and store.
        EditText searchField = this.search;
        if (searchField != null) {
            TextWatcher watcher = new SearchTextWatcher(this, 1);
            searchField.addTextChangedListener(watcher);
            TextView errorView = this.error;
            if (errorView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("error");
                throw null;
            }
            errorView.setOnClickListener(new MenuClickListener(this, 4));
            Object view = findViewById(R.id.themes_kozi);
            KoziView koziView = (KoziView) view;
            Intrinsics.checkNotNull(koziView);
            // The view starts transparent and 24dp lower, then animates to full opacity in place
            // over 420 ms. Overshoot tension 1.4 carries it slightly past its resting position
            // before it settles.
            koziView.setAlpha(0f);
            koziView.setTranslationY(koziView.getResources().getDisplayMetrics().density * 24f);
            koziView.animate().alpha(1f).translationY(0f).setStartDelay(0).setDuration(420).setInterpolator(new OvershootInterpolator(1.4f)).start();
            koziView.triggerWave();
            Object panelConstant = SettingsPanel.contentIds;
            SessionStore panelStore = this.store;
            if (panelStore != null) {
                ThemesCallback callback = new ThemesCallback(this);
                // The panel gets its own ThemesCallback and is stored so onBackPressed can close
                // it first.
                SettingsPanel settingsPanel = new SettingsPanel(this, panelStore, true, true, callback, null, 32);
                this.panel = settingsPanel;
                ExpandableListView themeList = this.list;
                if (themeList != null) {
                    ThemeChildClickListener listener = new ThemeChildClickListener(this);
                    themeList.setOnChildClickListener(listener);
                    loadThemes();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("list");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("search");
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionStore currentStore = this.store;
        if (currentStore != null) {
            // Rebound on every resume rather than once in onCreate, so the chips follow the
            // store's current state when the user returns to the screen.
            UnitSupplier levelSupplier = new UnitSupplier(2);
            SettingsUtils.bindLevelChips(this, currentStore, levelSupplier);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings panel; only if none was open does the activity handle it
        // normally.
        SettingsPanel currentPanel = this.panel;
        if (currentPanel != null) {
            boolean handled = currentPanel.hidePanelIfOpen();
            if (!handled) {
                super.onBackPressed();
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("panel");
            throw null;
        }
    }

    public void loadThemes() {
        // Shows the spinner and hides any earlier error before the GET, so a repeat call starts
        // from a loading state; a fresh ThemesCallback receives the reply. Throws if progress,
        // error or store was never set.
        ProgressBar progressBar = this.progress;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            TextView errorView = this.error;
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
                String baseUrl = Api.baseUrl;
                SessionStore currentStore = this.store;
                if (currentStore != null) {
                    String token = currentStore.getSessionToken();
                    ThemesCallback callback = new ThemesCallback(this);
                    Api.get("/dialogs/themes", token, callback);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("error");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
    }

    public void filterThemes(String filterText) {
        LinkedHashMap articleColors = ExamUiBuilder.articleColors;
        // Only the filter text passes through removeAccents here, and the later contains checks
        // are case-sensitive substring tests against group.key and item keys.
        String normalizedText = ExamUtils.removeAccents(filterText);

        // Splitting on single spaces leaves empty parts for repeated spaces, and those blank parts
        // are dropped. "Arzt  Bank" yields the words Arzt and Bank, while an all-space filter
        // yields none.
        char[] delimiters = new char[]{' '};
        Iterable parts = StringsKt.split(normalizedText, delimiters, false, 0);
        ArrayList<String> words = new ArrayList<>();
        for (Object part : parts) {
            String strPart = (String) part;
            if (!StringsKt.isBlank(strPart)) {
                words.add(strPart);
            }
        }

        Object filteredList;
        // With no words, the full list is shown unchanged and no groups are expanded below.
        if (words.isEmpty()) {
            filteredList = this.allThemes;
        } else {
            Iterable currentThemes = (Iterable) this.allThemes;
            ArrayList<ThemeGroup> tempResult = new ArrayList<>();

            for (Object entry : currentThemes) {
                ThemeGroup group = (ThemeGroup) entry;
                if (!words.isEmpty()) {
                    boolean allWordsMatchGroup = true;
                    for (String word : words) {
                        if (!StringsKt.contains(group.key, word, false)) {
                            allWordsMatchGroup = false;
                            break;
                        }
                    }
                    // A group whose key matches every word is kept whole; otherwise only its matching items remain
                    if (!allWordsMatchGroup) {
                        Iterable itemsToFilter = group.items;
                        ArrayList<ThemeItem> itemResult = new ArrayList<>();
                        for (Object item : itemsToFilter) {
                            ThemeItem themeItem = (ThemeItem) item;
                            // An item is kept when each word appears in its own key or in the
                            // group's key, so the words may be split between the two. With words
                            // Arzt and Termin, an item keyed with Termin in a group keyed with
                            // Arzt matches.
                            boolean match = true;
                            if (!words.isEmpty()) {
                                for (String word : words) {
                                    if (!StringsKt.contains(themeItem.key, word, false) &&
                                            !StringsKt.contains(group.key, word, false)) {
                                        match = false;
                                        break;
                                    }
                                }
                            }
                            if (match) {
                                itemResult.add(themeItem);
                            }
                        }
                        // The rebuilt group keeps its title and subtitle but only the matching
                        // items; a group left with none is dropped.
                        if (!itemResult.isEmpty()) {
                            group = new ThemeGroup(group.title, group.subtitle, itemResult);
                        } else {
                            group = null;
                        }
                    }
                }

                if (group != null) {
                    tempResult.add(group);
                }
            }
            filteredList = tempResult;
        }

        this.shownThemes = (List) filteredList;
        ExpandableListView listView = this.list;
        if (listView != null) {
            ThemesExpandableAdapter adapter = new ThemesExpandableAdapter(this);
            listView.setAdapter(adapter);

            // While a filter is active, every remaining group is expanded so matches show without
            // tapping. The count comes from shownThemes, which was assigned just before the
            // adapter was created.
            if (!words.isEmpty()) {
                int groupCount = this.shownThemes.size();
                for (int i = 0; i < groupCount; i++) {
                    ExpandableListView expandList = this.list;
                    if (expandList == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("list");
                        throw null;
                    }
                    expandList.expandGroup(i);
                }
            }

            int visibility;
            TextView emptyStateView = this.emptyView;
            if (emptyStateView != null) {
                // The no-results view appears only when the filter removed everything from a
                // non-empty allThemes; an empty allThemes, such as the initial empty list, keeps
                // it hidden.
                if (!this.shownThemes.isEmpty() || ((Collection) this.allThemes).isEmpty()) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                emptyStateView.setVisibility(visibility);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("none");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
    }
}
