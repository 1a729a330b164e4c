package collections;

public final class ArraysKt extends collections.CollectionsKt {
}
