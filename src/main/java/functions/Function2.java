package functions;

public interface Function2 extends l.p_2 {
}
