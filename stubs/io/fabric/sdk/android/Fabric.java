// Stand-in for the Fabric SDK (crash reporting), which no registry serves: it starts no kit and
// sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Empty and void, unlike Fabric's, which starts each kit and returns the instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
