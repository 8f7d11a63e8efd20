package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x engine's renderer settings. The game's scenes are native and are not
 * drawn here, so the orientation is only kept and no splash screen is shown.
 */
public class Cocos2dxRenderer {

    public static int gameScreenOrientation;

    public static void setSplashReserveTime(int time) {
        // no splash screen to keep up
    }
}
