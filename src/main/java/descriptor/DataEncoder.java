package descriptor;

import java.io.IOException;
import java.io.Writer;

/**
 * An encoder that writes an object to a destination.
 */
public interface DataEncoder {
    /**
     * Writes object to destination; write failures come as IOException.
     */
    void encode(Object object, Writer destination) throws IOException;
}
