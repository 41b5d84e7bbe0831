// Stand-in for Fresco (served only as AARs whose native image pipeline does not load on the JVM):
// initialisation only remembers that it happened.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/** Entry point of the image pipeline. */
public class Fresco {

    private static boolean sInitialized;

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
