/*
 * A titled group of theme items, with a search key built from its title and subtitle.
 */
package app.ui;

import java.util.ArrayList;

public final class ThemeGroup {
    public final String key;
    public final ArrayList items;
    public final String title;
    public final String subtitle;

    public ThemeGroup(String str, String str2, ArrayList arrayList) {
        this.title = str;
        this.subtitle = str2;
        this.items = arrayList;
        // The key is the title and subtitle joined by one space, then passed through
        // ExamUtils.removeAccents.
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(" ");
        sb.append(str2);
        this.key = ExamUtils.removeAccents(sb.toString());
    }
}
