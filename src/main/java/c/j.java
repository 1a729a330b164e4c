package c;

public final class j extends collections.CollectionsKt {
}
