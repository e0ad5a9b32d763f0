// Stand-in for Fabric, the crash-reporting service's entry point, which no registry here serves. It
// starts no kit and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Empty and void here; Fabric's own with starts the given kits and returns a Fabric.
     */
    public static void with(Context context, Kit... kits) {
    }
}
