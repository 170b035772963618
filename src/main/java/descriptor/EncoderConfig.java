package descriptor;

/**
 * Takes object encoders by type.
 */
public interface EncoderConfig {
    /**
     * Returns an EncoderConfig, so registrations can be chained.
     */
    EncoderConfig registerEncoder(Class type, ObjectEncoder encoder);
}
