package strings;

public final class TextUtils extends s.e_2 {
}
