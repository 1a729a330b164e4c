package m;

/**
 * A function bound to a receiver, b_3, by name; subclasses pick the call by their kind.
 */
public class c_2 {
    public final Object b_3;

    public c_2(int arity, Object receiver, Class owner, String name, String signature) {
        this.b_3 = receiver;
    }
}
