package com.milevex.app;

import android.app.Application;

import com.path.android.jobqueue.Job;

import dagger.ObjectGraph;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: builds the object graph that Injector serves, and keeps the download jobs by
 * game id so that a later pause or continue reaches the live job.
 */
public class BootstrapApplication extends Application {

    private static BootstrapApplication instance;

    private final Map<Long, Job> jobMap = new ConcurrentHashMap<Long, Job>();

    public static BootstrapApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Injector.init(ObjectGraph.create(new BootstrapModule(this)));
    }

    public Map<Long, Job> getJobMap() {
        return jobMap;
    }
}
