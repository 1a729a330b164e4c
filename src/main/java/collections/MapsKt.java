package collections;

public final class MapsKt extends collections.CollectionsKt {
}
