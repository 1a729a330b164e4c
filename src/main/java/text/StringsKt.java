package text;

public final class StringsKt extends s.e_2 {
}
