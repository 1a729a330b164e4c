package lists;

public final class Lists extends collections.CollectionsKt {
}
