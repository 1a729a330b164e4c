package collections;

public final class EmptyCollections extends collections.CollectionsKt {
}
