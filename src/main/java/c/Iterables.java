package c;

public final class Iterables extends collections.CollectionsKt {
}
