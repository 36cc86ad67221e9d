package org.cocos2dx.lib;

import android.util.Log;

/** Stand-in for the Cocos2d-x script bridge: there is no JS engine, so it logs each script. */
public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
