package text;

public final class TextUtils extends s.e_2 {
}
