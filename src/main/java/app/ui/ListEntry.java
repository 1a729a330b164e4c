package app.ui;

import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ListEntry {

    public final String label;
    public final int id;
    public final String subtitle;
    public final String key;
    public final String extra;
    public final String description;
    public final String title;

    public ListEntry(int id, String label, String subtitle, String title, String description, String extra) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.label = label;
        this.subtitle = subtitle;
        this.title = title;
        this.description = description;
        this.extra = extra;
        // Reading this static map makes sure ExamUiBuilder is initialized first.
        LinkedHashMap articleColors = ExamUiBuilder.articleColors;
        // key joins subtitle, title and extra, leaving out a null one, with single spaces and then
        // removes accents. id, label and description are not part of it.
        this.key = ExamUtils.removeAccents(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{subtitle, title, extra}), " ", "", "", -1, "...", null));
    }
}
