package intrinsics;

public final class Intrinsics extends runtime.Intrinsics {
}
