/*
 * Stand-in for the APICloud engine's utilities (com.uzmap.pkg.uzcore): only what the module calls.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public class UZCoreUtil {

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
