package app.concurrent;

/**
 * Delegates to the given runnable after setting the default thread priority.
 */
final class PriorityRunnable implements Runnable {

    private final Runnable delegate;

    /**
     * Only the delegate is kept; run always applies THREAD_PRIORITY_DEFAULT.
     */
    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        // Runs on the worker thread itself, because setThreadPriority with no thread id acts on
        // the calling thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        delegate.run();
    }
}
