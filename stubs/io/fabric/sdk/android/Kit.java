// Stand-in for Fabric's Kit, the type of what Fabric.with is handed; the service is not served here.
package io.fabric.sdk.android;

public abstract class Kit {
}
