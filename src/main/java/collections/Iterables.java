package collections;

public final class Iterables extends collections.CollectionsKt {
}
