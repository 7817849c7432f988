package com.milevex.app;

import dagger.ObjectGraph;

/**
 * Fills the @Inject fields of fragments and adapters from the application's object graph.
 */
public final class Injector {

    private static ObjectGraph objectGraph;

    static void init(ObjectGraph graph) {
        objectGraph = graph;
    }

    public static void inject(Object target) {
        objectGraph.inject(target);
    }
}
