/*
 * The game's activity for Huawei game services, set by Unity before it starts
 * GameServiceEntryActivity or checks for updates. The sign-in listeners and the update check use
 * it, so they keep working after the entry activity has closed.
 */
package com.zallarix.hms.GameService;

import android.app.Activity;

public class GameLaunching {

    public static Activity mainActivity = null;

}
