/*
 * Lazily creates one Volley request queue over the application context on first use. It is
 * synchronized so that concurrent first callers share one queue, and it needs the application's
 * onCreate to have run.
 */
package com.milevex.app.core;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milevex.app.BootstrapApplication;

/**
 * The one Volley request queue of the app.
 */
public class GlobalVolley {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BootstrapApplication.getInstance());
        }
        return requestQueue;
    }
}
