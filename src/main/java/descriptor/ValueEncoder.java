package descriptor;

import java.io.IOException;

/**
 * Encodes an object as a single value through its ValueEncoderContext.
 */
public interface ValueEncoder {
    /**
     * JsonEncoderContext passes itself, which is also a ValueEncoderContext.
     */
    void encode(Object object, Object context) throws IOException;
}
