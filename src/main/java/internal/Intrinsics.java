package internal;

public final class Intrinsics extends runtime.Intrinsics {
}
