// Stand-in for Fabric (not served here): no crash-report service runs here, so with() starts
// nothing; it makes the one Fabric instance on the first call and returns it after that.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
