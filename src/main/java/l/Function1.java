package l;

public interface Function1 extends kotlin.jvm.functions.Function1 {
}
