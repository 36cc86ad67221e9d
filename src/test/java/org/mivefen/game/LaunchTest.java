/*
 * Runs the start-up path once. It launches the app with a MAIN intent and checks the splash, then
 * passes CONFIG to initSdk and expects the splash to be gone and the billing init event to have
 * been sent. It then reads the package data and initialises analytics against a local
 * ReportServer. The frame layout's children and the package data are printed along the way.
 */
package org.mivefen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.net.Config;
import com.cocos.analytics.server.ReportServer;

import org.brasafen.plugins.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the app launched as the device would, then the game scripts' first calls. */
public class LaunchTest extends GameTest {

    @Test
    public void launchesAndAnswersTheScriptsFirstCalls() throws Exception {
        ReportServer server = new ReportServer("demo-app", "demo-secret");
        // The report URL property points at the local server before CAAgent.init, so analytics
        // reports go there.
        System.setProperty(Config.REPORT_URL_PROPERTY, server.start());
        try {
            launch(new Intent(Intent.ACTION_MAIN));
            System.out.println("frame layout after launch: " + children());
            assertNotNull(activity.getFrameLayout().findViewById(com.brasafen.libgame.R.id.splash));
            idle();

            PluginManager.initSdk(CONFIG);
            idle();
            System.out.println("frame layout after initSdk: " + children());
            assertNull(activity.getFrameLayout().findViewById(com.brasafen.libgame.R.id.splash));
            assertTrue(scripts().contains("cc.ph.do(\"EventIABInit\", `{\"result\":\"successed\",\"_sender\":\"GoogleIABHelp\"}`);"));

            String packageData = PluginManager.getPackageData("");
            System.out.println("getPackageData: " + packageData);
            JSONObject data = new JSONObject(packageData);
            assertEquals("google", data.getString("flavor"));
            assertEquals("googleplay", data.getString("channel"));

            // The same app id and secret as the server's, so its signature check passes.
            CAAgent.init(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret");
            assertTrue(CAAgent.isInited());
            System.out.println("CAAgent inited, reporting to " + Config.getReportUrl());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop();
        }
    }

    /**
     * Lists each child's class name, marking the splash view, for the printed traces.
     */
    private String children() {
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < activity.getFrameLayout().getChildCount(); i++) {
            android.view.View child = activity.getFrameLayout().getChildAt(i);
            views.append(child.getClass().getSimpleName())
                    .append(child.getId() == com.brasafen.libgame.R.id.splash ? "(splash) " : " ");
        }
        return views.toString().trim();
    }
}
