package regex;

import java.util.regex.Matcher;

/**
 * One match of a pattern in a text; groups is filled on first use.
 */
public final class ResponseCallback {
    public final Matcher matcher;
    public final CharSequence input;
    public Object groups;

    public ResponseCallback(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
