package app.upload;

/**
 * Abstract so it is not instantiated directly; it holds only static members.
 */
public abstract class ChooserCompat {
    // Intentionally empty; called before custom chooser actions are built.
    public static void ensureSupported() {
    }
}
