/*
 * In onCreate, which Android runs before any activity exists, the application registers six plugin
 * helpers as PluginManager listeners in the order shown and then starts the manager with itself.
 * GoogleIABHelp is given a license key string through its constructor.
 */
package org.mivefen.game;

import android.app.Application;

import com.brasafen.plugin.adjust.AdjustHelper;
import com.brasafen.plugin.facebook.FBHelper;
import com.brasafen.plugin.google.GoogleAdidHelper;
import com.brasafen.plugin.iab.GoogleIABHelp;
import com.brasafen.plugin.ironsource.IronsourceHelper;
import com.brasafen.plugin.notifiacation.LocalNotification;

import org.brasafen.plugins.PluginManager;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.addListener(new FBHelper());
        PluginManager.addListener(new IronsourceHelper());
        PluginManager.addListener(new AdjustHelper());
        PluginManager.addListener(new GoogleAdidHelper());
        PluginManager.addListener(new LocalNotification());
        PluginManager.addListener(new GoogleIABHelp("YOUR_GOOGLE_PLAY_LICENSE_KEY"));
        PluginManager.start(this);
    }
}
