package descriptor;

import java.io.IOException;

/**
 * The context a value encoder writes its value to.
 */
public interface g_2 {
    g_2 a(String value) throws IOException;

    g_2 b(boolean value) throws IOException;
}
