/*
 * Resolves a level to the drawable named "level_<n>" by name; getIdentifier yields 0 if absent.
 */
package com.obterix.move.level;

import com.obterix.move.ApplicationInit;

public class LevelUtils {

    public static int getLevelResId(int level) {
        String levelImg = "level_" + level;
        return ApplicationInit.baseContext.getResources().getIdentifier(levelImg, "drawable", ApplicationInit.baseContext.getPackageName());
    }
}
