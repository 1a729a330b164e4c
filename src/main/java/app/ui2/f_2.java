package app.ui2;

public final class f_2 {
    public static final kotlin.Unit c = kotlin.Unit.INSTANCE;
}
