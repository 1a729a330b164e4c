package app.common;

public final class Closeables extends ranges.RangeUtils {
}
