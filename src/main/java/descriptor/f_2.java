package descriptor;

import java.io.IOException;

/**
 * Encodes an object as a single value through its g_2 context.
 */
public interface f_2 {
    void a(Object object, Object context) throws IOException;
}
