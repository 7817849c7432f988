package com.milevex.app.authenticator;

/**
 * Handed to the list fragments by the object graph; the app has no account to log out of yet.
 */
public class LogoutService {
}
