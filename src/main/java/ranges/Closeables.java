package ranges;

public final class Closeables extends ranges.RangeUtils {
}
