package collections;

public final class ByteArrays extends collections.CollectionsKt {
}
