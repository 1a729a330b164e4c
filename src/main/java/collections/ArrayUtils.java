package collections;

public final class ArrayUtils extends collections.CollectionsKt {
}
