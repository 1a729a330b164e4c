package collections;

public final class Lists extends collections.CollectionsKt {
}
