package net.zalvovan.m.billing.raven.helper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts every work of a list and calls the listener once, after the last one has finished, or
 * at once when the list is empty.
 */
public class ConcurrentWorkHelper {

    public interface FinishAllListener {
        void onFinishAll();
    }

    public static void waitForAllDone(List<ConcurrentWork> works, final FinishAllListener listener) {
        if (works == null || works.isEmpty()) {
            listener.onFinishAll();
            return;
        }
        final int total = works.size();
        final AtomicInteger finished = new AtomicInteger();
        Runnable onFinish = new Runnable() {
            @Override
            public void run() {
                if (finished.incrementAndGet() == total) {
                    listener.onFinishAll();
                }
            }
        };
        for (ConcurrentWork work : works) {
            work.start(onFinish);
        }
    }
}
