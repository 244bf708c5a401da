// Stand-in for OneSignal's opened-notification result (see OneSignal).
package com.onesignal;

/**
 * Empty, unlike OneSignal's, which carries the notification and the action taken.
 */
public class OSNotificationOpenResult {
}
