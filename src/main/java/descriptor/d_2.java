package descriptor;

import java.io.IOException;

/**
 * Encodes an object as the fields it adds to its e_2 context.
 */
public interface d_2 {
    void a(Object object, Object context) throws IOException;
}
