package descriptor;

import java.io.IOException;

/**
 * The context a value encoder writes its value to.
 */
public interface ValueEncoderContext {
    /**
     * Each call writes one JSON value; the context comes back for chaining.
     */
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
