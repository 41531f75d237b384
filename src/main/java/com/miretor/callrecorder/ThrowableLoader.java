/*
 * Runs the subclass's loadData in the background. A thrown exception is stored, and the fallback
 * data given to the constructor is returned in place of a result. Callers such as ItemListFragment
 * check getException after each load.
 */
package com.miretor.callrecorder;

import android.content.Context;

import com.github.kevinsawicki.wishlist.AsyncLoader;

/**
 * Loader that keeps the exception of a failed load and returns the data it was built with in its
 * place.
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    private final D data;
    private Exception exception;

    public ThrowableLoader(Context context, D data) {
        super(context);
        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Cleared first so that a success following a failure reports no exception.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            exception = e;
            return data;
        }
    }

    /** The exception of the last load, or null when it succeeded. */
    public Exception getException() {
        return exception;
    }

    public abstract D loadData() throws Exception;
}
