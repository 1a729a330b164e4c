/*
 * One theme entry with a title, a subtitle and a key formed the same way as ThemeGroup's.
 */
package app.ui;

public final class ThemeItem {
    public final String key;
    public final String subtitle;
    public final String title;

    public ThemeItem(String str, String str2) {
        this.title = str;
        this.subtitle = str2;
        this.key = ExamUtils.removeAccents(str + " " + str2);
    }
}
