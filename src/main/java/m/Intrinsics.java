package m;

public final class Intrinsics extends runtime.Intrinsics {
}
