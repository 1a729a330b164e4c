package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import kotlin.text.StringsKt;

/**
 * Hides list rows and subtitle chips on every text change. Each row pairs a ListEntry with its
 * view; each chip pairs a subtitle key with its view.
 */
public final class WordFilterWatcher implements TextWatcher {
    public final ArrayList rows;
    public final ArrayList chipViews;
    public final Ref.ObjectRef emptyState;

    public WordFilterWatcher(ArrayList rows, ArrayList chipViews, Ref.ObjectRef emptyState) {
        this.rows = rows;
        this.chipViews = chipViews;
        this.emptyState = emptyState;
    }

    // Shows only the rows whose key contains every typed word, and the chips of their subtitles.
    @Override
    public final void afterTextChanged(Editable editable) {
        // Stays 0 (View.VISIBLE), the state the empty-state view gets when nothing matched.
        int visible = 0;
        LinkedHashMap articleColors = ExamUiBuilder.articleColors;
        String text;
        // A null editable counts as empty text, so every row is shown.
        if (editable != null) {
            text = editable.toString();
        } else {
            text = null;
        }
        Iterable parts = StringsKt.split(ExamUtils.removeAccents(text == null ? "" : text), new char[]{' '}, false, 0);
        ArrayList words = new ArrayList<>();
        for (Object item : parts) {
            if (!StringsKt.isBlank((String) item)) {
                words.add(item);
            }
        }
        HashSet subtitles = new HashSet<>();
        Iterator iterator = rows.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");
        int matchCount = 0;
        while (true) {
            boolean hasNext = iterator.hasNext();
            // Defaults to 8 (View.GONE) for each row and becomes 0 only on a match.
            int visibility = View.GONE;
            if (!hasNext) {
                break;
            }
            Object item = iterator.next();
            Intrinsics.checkNotNullExpressionValue(item, "next(...)");
            app.ui2.Pair pair = (app.ui2.Pair) item;
            ListEntry entry = (ListEntry) pair.first;
            View chip = (View) pair.second;
            int matched;
            matchBlock: {
                noWords: {
                    // With no words every row matches, so clearing the field restores the full
                    // list.
                    if (!words.isEmpty()) {
                        Iterator iterator1 = words.iterator();
                        while (iterator1.hasNext()) {
                            String word = (String) iterator1.next();
                            // One failing word is enough to hide the row. The remaining words are
                            // not checked.
                            if (!StringsKt.contains(entry.key, word, false)) {
                                matched = 0;
                                break matchBlock;
                            }
                        }
                    }
                    matched = 1;
                }
            }
            if (matched != 0) {
                visibility = View.VISIBLE;
            }
            chip.setVisibility(visibility);
            if (matched != 0) {
                matchCount++;
                String subtitle = entry.subtitle;
                if (subtitle != null) {
                    subtitles.add(subtitle);
                }
            }
        }
        // Must run after the row loop has filled subtitles. A chip stays visible only while at
        // least one visible row carries its subtitle.
        Iterator iterator1 = chipViews.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator1, "iterator(...)");
        while (iterator1.hasNext()) {
            Object item = iterator1.next();
            Intrinsics.checkNotNullExpressionValue(item, "next(...)");
            app.ui2.Pair pair = (app.ui2.Pair) item;
            String key = (String) pair.first;
            ((View) pair.second).setVisibility(subtitles.contains(key) ? View.VISIBLE : View.GONE);
        }
        // The empty-state view must already be set; a null view ends in an exception instead of a
        // silent skip.
        Object view = emptyState.element;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("none");
            throw null;
        }
        ((TextView) view).setVisibility(matchCount != 0 ? View.GONE : visible);
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {}

    @Override
    public final void onTextChanged(CharSequence sequence, int i, int i1, int i2) {}
}
