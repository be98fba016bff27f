/*
 * Stand-in for the APICloud engine's resource finder (com.uzmap.pkg.uzcore), which the engine
 * provides to a module at run time. Looks a resource up by name in the module's generated R.
 */
package com.uzmap.pkg.uzcore;

import com.britezo.ijkplayer.R;

public class UZResourcesIDFinder {

    public static int getResLayoutID(String name) {
        return find(R.layout.class, name);
    }

    public static int getResIdID(String name) {
        return find(R.id.class, name);
    }

    public static int getResDrawableID(String name) {
        return find(R.drawable.class, name);
    }

    // 0 where the name is not there, so that findViewById then gives null.
    private static int find(Class<?> type, String name) {
        try {
            return type.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}
