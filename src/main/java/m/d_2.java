package m;

public final class d_2 extends runtime.Intrinsics {
}
