package runtime;

import java.util.regex.Pattern;

/**
 * A compiled regular expression; b is its Pattern.
 */
public final class DialogHolder {
    public final Object b;

    public DialogHolder(String pattern) {
        this.b = Pattern.compile(pattern);
    }
}
