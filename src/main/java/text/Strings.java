package text;

public final class Strings extends s.e_2 {
}
