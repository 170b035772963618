/*
 * Gives each subclass instance its own single-thread executor, created in the constructor, so
 * runnables passed to execute run one at a time in submission order.
 */
package app.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorBase {

    private ExecutorService executor;

    public ExecutorBase() {
        createExecutor();
    }

    private void createExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    protected void execute(Runnable runnable) {
        executor.execute(runnable);
    }


}
