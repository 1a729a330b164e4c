package c;

public final class i_2 extends collections.CollectionsKt {
}
