package functions;

public interface ActionFunction extends kotlin.jvm.functions.Function1 {
}
