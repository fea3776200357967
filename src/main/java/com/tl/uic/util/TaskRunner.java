/*
 * Runs TaskCallable objects on a shared thread pool and hands their results back to the main
 * thread. execute checks that the task is still pending, stores its parameters, calls preCall on
 * the calling thread and submits a BackgroundTask. That task calls the callable and posts a
 * ForegroundTask to mainHandler, which runs onPostCall and marks the task finished. executeAndGet
 * does the same and then blocks on the Future for the result.
 */
package com.tl.uic.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles generic background tasks
 */
final public class TaskRunner {

    final public static Handler mainHandler;
    final public static ThreadPoolExecutor executor;

    static {
        int numCores = Runtime.getRuntime().availableProcessors();
        // The core pool size is the processor count minus one, kept between 2 and 4: 8 cores give
        // 4 core threads and a maximum of 17, while 1 core gives 2 and 3.
        int corePoolSize = Math.max(2, Math.min(numCores - 1, 4));
        int maxPoolSize = 2 * numCores + 1;

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        mainHandler = new Handler(Looper.getMainLooper());

        executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                30,
                TimeUnit.SECONDS,
                queue,
                Executors.defaultThreadFactory());

        // Idle threads, core ones included, end after 30 seconds, so the pool shrinks to no
        // threads when it is unused.
        executor.allowCoreThreadTimeOut(true);
    }

    final public static class ForegroundTask<P, R> implements Runnable {

        final public TaskCallable callable;
        final public Object result;

        public ForegroundTask(TaskCallable callable, Object result) {
            this.callable = callable;
            this.result = result;
        }

        @Override
        public void run() {
            // A task cancelled after its background call has finished gets no onPostCall.
            if (callable.getStatus() != TaskCallable.Status.RUNNING) {
                Log.e(ForegroundTask.class.getSimpleName(), "Task no longer running. Status: " + callable.getStatus());
                return;
            }

            if (callable.getStatus() == TaskCallable.Status.RUNNING) {
                callable.onPostCall(result);

                if (callable.getStatus() == TaskCallable.Status.PENDING) {
                    callable.status = TaskCallable.Status.RUNNING;
                } else if (callable.getStatus() == TaskCallable.Status.RUNNING) {
                    callable.status = TaskCallable.Status.FINISHED;
                }
            }
        }
    }

    final public static class BackgroundTask<P, R> implements Callable<R> {

        final public TaskCallable callable;

        public BackgroundTask(TaskCallable callable) {
            this.callable = callable;
        }

        @Override
        public R call() {
            try {
                if (callable.getStatus() != TaskCallable.Status.RUNNING) {
                    Log.e(BackgroundTask.class.getSimpleName(), "Task no longer running. Status: " + callable.getStatus());
                    return null;
                }

                // If onCall throws, the exception is logged below and null is returned, and no
                // ForegroundTask is posted, so onPostCall never runs and the status stays RUNNING.
                Object result = callable.call();
                // The result is posted to the main thread even when the caller is also waiting on
                // the Future.
                mainHandler.post(new ForegroundTask<>(callable, result));
                return (R) result;
            } catch (Exception ex) {
                Log.e(BackgroundTask.class.getSimpleName(), "Exception Caught", ex);
            }

            return null;
        }
    }

    /**
     * Execute Callable in background thread
     */

    public static <P, R> Future<R> execute(TaskCallable<P, R> callable, P... params) {
        // Only a pending task can be started; its result is posted to the main thread
        try {
            if (callable.getStatus() != TaskCallable.Status.PENDING) {
                Log.e(TaskRunner.class.getSimpleName(), "Task already started. Status: " + callable.getStatus());
                return null;
            }

            // Parameters are stored before preCall, so onPreCall overrides can already read them.
            callable.params = params;
            callable.preCall();
            return executor.submit(new BackgroundTask<>(callable));
        } catch (Exception ex) {
            Log.e(TaskRunner.class.getSimpleName(), "Exception Caught", ex);
        }

        return null;
    }

    /**
     * Execute Callable in background thread and wait for result
     */

    public static <P, R> R executeAndGet(TaskCallable<P, R> callable, P... params) {
        try {
            Future<R> future = execute(callable, params);
            // The value comes from the Future, not from onPostCall, and a task that was not
            // pending gives null.
            return future != null ? future.get() : null;
        } catch (InterruptedException ex) {
            Log.e(TaskRunner.class.getSimpleName(), "InterruptedException Caught", ex);
        } catch (Exception ex) {
            Log.e(TaskRunner.class.getSimpleName(), "Exception Caught", ex);
        }
        return null;
    }
}
