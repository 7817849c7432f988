/*
 * A loader whose background work never throws. loadInBackground clears the previous exception and
 * calls the subclass's loadData. If loadData throws, it logs the exception, records it and returns
 * the fallback value given to the constructor. Callers read the result and then check getException
 * or clearException to tell a real result from the fallback.
 */
package com.milevex.app.ui;

import android.content.Context;

import com.milevex.app.util.Ln;

public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    private final D data;
    private Exception exception;

    public ThrowableLoader(Context context, D data) {
        super(context);

        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Reset before each run so an earlier failure is not reported alongside a later successful
        // result.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            Ln.d(e, "Exception loading data");
            exception = e;
            // The same constructor-supplied fallback is returned on every failure.
            return data;
        }
    }

    /**
     * @return current data
     */
    public abstract D loadData() throws Exception;

    /**
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * @return exception
     */
    public Exception clearException() {
        // Returning and clearing in one call lets a caller handle each error only once.
        Exception throwable = this.exception;
        exception = null;
        return throwable;
    }
}
