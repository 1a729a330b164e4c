package sets;

public final class Closeables extends collections.CollectionsKt {
}
