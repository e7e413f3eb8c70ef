/*
 * Stand-in for Fabric (io.fabric.sdk.android.Fabric), the old loader of the Crashlytics kits:
 * starts nothing and sends nothing. with() keeps the kits it was given, for tests to read (KITS).
 * The Crashlytics stand-ins record whether or not Fabric.with ran.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    public static final List<Kit> KITS = Collections.synchronizedList(new ArrayList<Kit>());

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            KITS.addAll(Arrays.asList(kits));
        }
        return instance;
    }
}
