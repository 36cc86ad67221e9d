/*
 * Delivers plugin events to the Cocos2d-x JavaScript side by building a cc.ph.do(...) call and
 * evaluating it on the GL thread. Both string overloads return false and queue nothing when there
 * is no GL surface view. The PluginEvent overload forwards to the two-argument one.
 */
package org.brasafen.plugins;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.mivefen.game.GameActivity;

public class PluginNotifierJs extends PluginNotifier {

    public PluginNotifierJs(GameActivity activity) {
        super(activity);
    }

    @Override
    public boolean notify(final String event, final String params) {
        Log.w("PluginNotifierJs:", event + "params: " + params);

        if (mActivity.getGLSurfaceView() == null) {
            Log.e("PluginNotifierJs:", "GLSurfaceView is null");
            return false;
        }

        mActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                // The event name goes into a double-quoted string and params into a backtick
                // template, each escaped for its own quoting, so params a`b appear in the script
                // as a\`b.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.ph.do(\"%s\", `%s`);", escapeStringLiteral(event), escapeTemplateLiteral(params)));
            }
        });

        // True only means the script was queued; it runs later on the GL thread.
        return true;
    }

    @Override
    boolean notify(PluginEvent event) {
        return notify(event.getName(), event.toString());
    }

    @Override
    public boolean notify(final String event) {
        Log.w("PluginNotifierJs:", event);

        if (mActivity.getGLSurfaceView() == null) {
            Log.e("PluginNotifierJs:", "GLSurfaceView is null");
            return false;
        }

        mActivity.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.ph.do(\"%s\");", escapeStringLiteral(event)));
            }
        });

        return true;
    }

    /**
     * Backslashes are doubled first so the ones added before backtick and dollar are not doubled
     * again; escaping $ stops ${...} in params from being interpolated.
     */
    private static String escapeTemplateLiteral(String value) {
        return value.replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
    }

    private static String escapeStringLiteral(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
