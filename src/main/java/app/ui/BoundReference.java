package app.ui;

/**
 * A function bound to a receiver by name; subclasses pick the call by their kind.
 */
public class BoundReference {
    public final Object receiver;

    public BoundReference(int arity, Object receiver, Class owner, String name, String signature) {
        this.receiver = receiver;
    }
}
