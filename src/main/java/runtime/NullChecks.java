package runtime;

public final class NullChecks extends runtime.Intrinsics {
}
