import com.torrazo.etc.jnistubs.JniCTracker;
import com.torrazo.etc.jnistubs.JniStubRequest;

/**
 * Example input of the JNI stub generator (jnistubs.MakeJniStubs, run by the apt stand-in): a
 * counter whose stepping is done in C++. The tracker field links each object with its C++ wrapper,
 * step is the native method (Java calls C++), reached is a callback (C++ calls Java), the annotated
 * constructor lets C++ create counters, and Direction is an enum passed across.
 */
public class Counter {

    /** The direction of a step. */
    public enum Direction { UP, DOWN }

    /** The largest value; a constant copied into the C++ header. */
    @JniStubRequest
    public static final int LIMIT = 100;

    @JniCTracker
    private int tracker;

    private final String name;

    @JniStubRequest
    public Counter(String name) {
        this.name = name;
    }

    /** Steps the counter by amount in the direction; done in C++. */
    public native int step(Direction direction, int amount);

    /** Called from C++ when the counter reaches the value. */
    @JniStubRequest
    public void reached(int value) {
        System.out.println(name + " reached " + value);
    }
}
