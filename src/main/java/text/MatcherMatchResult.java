package text;

import java.util.regex.Matcher;

/**
 * One match of a pattern in a text; groups is filled on first use.
 */
public final class MatcherMatchResult {
    public final Matcher matcher;
    public final CharSequence input;
    public Object groups;

    public MatcherMatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
