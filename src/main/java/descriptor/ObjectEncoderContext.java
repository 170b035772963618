package descriptor;

import java.io.IOException;

/**
 * The context an object encoder adds its fields to.
 */
public interface ObjectEncoderContext {
    /**
     * JsonEncoderContext returns itself, so that fields can be chained.
     */
    ObjectEncoderContext add(String name, Object value) throws IOException;
}
