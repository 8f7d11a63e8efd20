package net.zalvovan.m.billing.raven.helper;

/**
 * One piece of asynchronous work: run() starts it and calls finish() when it is done, on any
 * thread. ConcurrentWorkHelper waits for a list of them.
 */
public abstract class ConcurrentWork {
    private Runnable onFinish;
    private boolean finished;

    public abstract void run();

    public void finish() {
        Runnable callback;
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            callback = onFinish;
        }
        if (callback != null) {
            callback.run();
        }
    }

    void start(Runnable onFinish) {
        synchronized (this) {
            this.onFinish = onFinish;
        }
        run();
    }
}
