/*
 * Creates threads named after the given prefix plus a sequence number kept per factory. Each
 * thread comes from the platform default factory, wrapped around a PriorityRunnable that sets the
 * default Android thread priority first.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.Preconditions;

public class NumberedThreadFactory implements ThreadFactory {

    private final AtomicInteger counter = new AtomicInteger();
    private final String name;
    private final ThreadFactory defaultFactory;

    public NumberedThreadFactory(String name) {
        this.defaultFactory = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        // The atomic counter starts at 0 and never repeats within one factory, even under
        // concurrent calls; for example, a factory named "io" yields io[0], then io[1].
        thread.setName(name + "[" + counter.getAndIncrement() + "]");
        return thread;
    }
}
