package result;

/**
 * Base of the result records that the app keeps until it can handle them.
 */
public abstract class ResultBase {
}
