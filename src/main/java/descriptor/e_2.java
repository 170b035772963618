package descriptor;

import java.io.IOException;

/**
 * The context an object encoder adds its fields to.
 */
public interface e_2 {
    e_2 a(String name, Object value) throws IOException;
}
