package c;

public final class k extends collections.CollectionsKt {
}
