package text;

/**
 * The group values of a match, an unmatched group reading as "".
 */
public final class MatchGroups {
    public final MatcherMatchResult match;

    public MatchGroups(MatcherMatchResult match) {
        this.match = match;
    }

    public final Object get(int index) {
        String value = match.matcher.group(index);
        return value == null ? "" : value;
    }
}
