/*
 * Configures the game activity with the JavaScript plugin notifier, the normal splash and a splash
 * duration of 1500.
 */
package org.mivefen.game;

import org.brasafen.plugins.PluginNotifierJs;

public class AppActivity extends GameActivity {

    @Override
    public void onGameInit(GameConfig config) {
        config.notifier = new PluginNotifierJs(this);
        config.splashType = SplashEnum.Normal;
        config.splashDuration = 1500;
    }
}
