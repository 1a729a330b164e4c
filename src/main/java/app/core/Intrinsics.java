package app.core;

public final class Intrinsics extends runtime.Intrinsics {
}
