/*
 * Receives plugin events from PluginListener.notify through PluginManager.getNotifier. The
 * abstract methods are package-private, so an implementation must be in this package.
 */
package org.brasafen.plugins;

import org.mivefen.game.GameActivity;

public abstract class PluginNotifier {
    public GameActivity mActivity;
    public PluginNotifier(GameActivity activity){
        mActivity = activity;
    }

    abstract boolean notify(String event, String listenerParams);
    abstract boolean notify(String event);
    abstract boolean notify(PluginEvent event);
}
