// Stand-in for the Answers analytics service, which no registry serves: each event goes to the
// log under the tag "Answers" instead of to a server.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
