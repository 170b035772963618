package descriptor;

import java.io.IOException;

/**
 * Encodes an object as the fields it adds to its ObjectEncoderContext.
 */
public interface ObjectEncoder {
    /**
     * JsonEncoderContext passes itself here, typed Object, as an ObjectEncoderContext.
     */
    void encode(Object object, Object context) throws IOException;
}
