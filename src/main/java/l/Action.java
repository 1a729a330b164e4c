package l;

public interface Action extends kotlin.jvm.functions.Function0 {
}
