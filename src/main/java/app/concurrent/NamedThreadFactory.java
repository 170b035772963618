/*
 * Creates threads that all carry the same given name. Each thread comes from the platform default
 * factory, wrapped around a PriorityRunnable that sets the default Android thread priority before
 * running the task.
 */
package app.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.common.Preconditions;

public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final ThreadFactory defaultFactory;

    public NamedThreadFactory(String name) {
        this.defaultFactory = Executors.defaultThreadFactory();
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Every thread gets an identical name, so threads from one factory can't be told apart by
        // name.
        Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        thread.setName(name);
        return thread;
    }
}
