/*
 * Receives a request's outcome once; ResponseListener may pass null here.
 */
package com.ixsatro.gameshow.http;

public interface ResultCallback<T> {
    void onCallback(T result);
}
