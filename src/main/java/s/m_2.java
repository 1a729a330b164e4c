package s;

public final class m_2 extends s.e_2 {
}
