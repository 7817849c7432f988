/*
 * An empty Notification subclass that adds no fields or behavior.
 */
package com.milevex.app.notification;

import android.app.Notification;

public class DownloadNotification extends Notification {
}
