/*
 * Hands back a result of type T on request.
 */
package app.ui.callback;

public interface ResultCallback<T> {
    T getResult();
}
