package c;

public final class u_2 extends collections.CollectionsKt {
}
