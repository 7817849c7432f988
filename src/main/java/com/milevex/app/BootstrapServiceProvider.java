package com.milevex.app;

/**
 * Handed to the list fragments by the object graph; the app has no remote service to provide yet.
 */
public class BootstrapServiceProvider {
}
