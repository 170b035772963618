package descriptor;

/**
 * Registers its encoders with an EncoderConfig.
 */
public interface Configurator {
    /**
     * Adds this configurator's encoders by calling registerEncoder on config.
     */
    void configure(EncoderConfig config);
}
