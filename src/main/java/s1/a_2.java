package s1;

/**
 * Registers its encoders with a b_2.
 */
public interface a_2 {
    void a(b_2 config);
}
