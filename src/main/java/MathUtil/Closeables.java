package MathUtil;

public final class Closeables extends ranges.RangeUtils {
}
