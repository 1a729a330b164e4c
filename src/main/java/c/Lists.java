package c;

public final class Lists extends collections.CollectionsKt {
}
