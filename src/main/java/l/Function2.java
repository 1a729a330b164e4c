package l;

public interface Function2 extends kotlin.jvm.functions.Function2 {
}
