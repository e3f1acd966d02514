// Stand-in for Fabric: keeps the kits the app installs so that they can be looked up.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Object> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Object... kits) {
        // Each call replaces the kits, whereas Fabric keeps its first instance.
        singleton = new Fabric();
        for (Object kit : kits) singleton.kits.add(kit);
        return singleton;
    }

    public static synchronized <T> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Object kit : singleton.kits) if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
