package c;

public final class r_2 extends collections.CollectionsKt {
}
