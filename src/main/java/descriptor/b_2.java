package descriptor;

/**
 * Thrown when an object cannot be encoded.
 */
public class b_2 extends RuntimeException {
    public b_2(String message) {
        super(message);
    }
}
