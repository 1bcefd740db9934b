// Stand-in for Fabric (a crash-report service, not served): it starts the kits it is given, which report nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        // Returns a new object each call and ignores the kits, while the real one keeps a
        // singleton.
        return new Fabric();
    }
}
