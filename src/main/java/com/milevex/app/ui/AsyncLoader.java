/*
 * Loader that keeps the last result it delivered. onStartLoading hands a cached result back at
 * once and loads again only when there is none or the content was marked changed. After a reset
 * the cache is dropped and late deliveries are ignored.
 */
package com.milevex.app.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that loads in the background, keeps its data and delivers it again on a restart.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
