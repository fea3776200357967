/*
 * Base class for a task run by TaskRunner. preCall moves its status from PENDING to RUNNING,
 * onCall then runs in the background, and onPostCall runs on the main thread before the task is
 * marked FINISHED.
 */
package com.tl.uic.util;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class TaskCallable<P, R> implements Callable<R> {

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
        CANCELLED
    }

    public Status status = Status.PENDING;
    public Object[] params = null;

    public final void preCall() {
        // A task starts only once; a later call, or one made after cancel, does nothing.
        if (status != Status.PENDING) {
            return;
        }

        if (status == Status.PENDING) {
            status = Status.RUNNING;
        } else if (status == Status.RUNNING) {
            status = Status.FINISHED;
        }

        onPreCall();
    }

    public abstract R onCall(@Nullable P... params);

    public void onPreCall() {}

    public void onPostCall(@Nullable R result) {}

    public final Status getStatus() {
        return status;
    }

    public final void cancel() {
        status = Status.CANCELLED;
    }

    public final boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    @Override
    final public R call() {
        // Returns null without running onCall when the task was cancelled or never started.
        if (status != Status.RUNNING)
            return null;

        return onCall((P[])params);
    }

    final public Future<R> execute(P... params) {
        return TaskRunner.execute(this, params);
    }

    final public R executeAndGet(P... params) {
        return TaskRunner.executeAndGet(this, params);
    }
}
