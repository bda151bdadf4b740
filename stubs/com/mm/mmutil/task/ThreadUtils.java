// Stand-in for outside code: runs tasks on one cached thread pool per task type.
package com.mm.mmutil.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    private static final Map<Integer, ExecutorService> POOLS = new HashMap<>();

    private ThreadUtils() {
    }

    public static void execute(int type, Runnable task) {
        poolFor(type).execute(task);
    }

    private static synchronized ExecutorService poolFor(int type) {
        ExecutorService pool = POOLS.get(type);
        if (pool == null) {
            AtomicInteger count = new AtomicInteger();
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ThreadUtils-" + type + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
            POOLS.put(type, pool);
        }
        return pool;
    }
}
