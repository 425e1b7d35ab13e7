package com.obterix.move;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: the JVM has no dex files for MultiDex to install, so install does nothing here. */
@Implements(android.support.multidex.MultiDex.class)
public class NoOpMultiDex {
    @Implementation
    protected static void install(Context context) {
    }
}
