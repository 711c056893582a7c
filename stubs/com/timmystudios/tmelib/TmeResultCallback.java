// Stand-in for the maker's settings library (tmelib), which no registry serves: see README.
package com.timmystudios.tmelib;

/**
 * Stand-in for the maker's settings library: receives a result on the main thread.
 */
public interface TmeResultCallback<T> {
    void onResult(T result);
}
