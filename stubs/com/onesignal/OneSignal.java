// Stand-in for the OneSignal push SDK, whose served versions need libraries that no registry
// serves: set-up registers with no push service, so no notification is ever opened.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Only logs the handler, which is never called, unlike OneSignal's init, which starts the
         * SDK.
         */
        public void init() {
            Log.i("OneSignal", "no push service here; opened handler: " + handler);
        }
    }
}
