// Stand-in for Volley's toolbox.RequestFuture (com.android.volley): waits for a request's answer.
package com.android.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private final CountDownLatch done = new CountDownLatch(1);
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    @Override
    public void onResponse(T response) {
        result = response;
        done.countDown();
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        error = e;
        done.countDown();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return report();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return report();
    }

    private T report() throws ExecutionException {
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Never cancels; Volley's RequestFuture cancels its attached request when not yet done and
        // then returns true.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }
}
