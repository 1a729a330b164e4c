package app.ui;

import java.util.LinkedHashMap;

import c.Iterables;
import c.Lists;

public final class ListEntry {

    public final String mode;
    public final int id;
    public final String description;
    public final String key;
    public final String subtitle;
    public final String notes;
    public final String title;

    public ListEntry(int id, String mode, String description, String title, String notes, String subtitle) {
        m.Intrinsics.checkNotNullParameter(title, "title");
        this.id = id;
        this.mode = mode;
        this.description = description;
        this.title = title;
        this.notes = notes;
        this.subtitle = subtitle;
        // Reading this static map makes sure ExamUiBuilder is initialized first.
        LinkedHashMap articleColors = ExamUiBuilder.articleColors;
        // key joins description, title and subtitle with single spaces and then removes accents.
        // id, mode and notes are not part of it.
        this.key = ExamUtils.removeAccents(Iterables.joinToString(Lists.asList(new String[]{description, title, subtitle}), " ", null, null, null, 62));
    }
}
