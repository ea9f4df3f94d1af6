/*
 * Stand-in for io.fabric.sdk.android.Fabric (Twitter's SDK loader, not available): with() records
 * the kits the app starts. The stand-in kits need no set-up and no network.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Kits are only stored, never started, unlike Fabric, which initializes each kit.
        if (singleton == null) singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }
}
