package text;

public final class Replacer extends s.e_2 {
}
