package c;

public final class l_2 extends collections.CollectionsKt {
}
