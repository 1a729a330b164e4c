package s;

public final class TextUtils extends s.e_2 {
}
