/*
 * Checks the bridge between the game's scripts, GameActivity and PluginManager. Before each test a
 * Recorder plugin is registered, and the tests then assert on the call names it logs. Each test
 * either launches an activity through GameTest's helpers or calls start(), which also passes
 * CONFIG to initSdk. It then drives PluginManager's static entry points or the activity
 * controller's lifecycle, and reads evaluated scripts back with scripts() and lastScript().
 * GameTest empties the static plugin list after each test, so each test registers its own
 * recorder.
 */
package org.mivefen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.brasafen.libgame.R;

import java.util.ArrayList;
import java.util.List;

import org.brasafen.plugins.PluginListener;
import org.brasafen.plugins.PluginLoginListener;
import org.brasafen.plugins.PluginManager;
import org.brasafen.plugins.PluginNotifierJs;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** What the game's scripts and Android call on GameActivity and PluginManager. */
public class BridgeTest extends GameTest {

    /** A plugin that records what reaches it. */
    public static class Recorder extends PluginListener {
        /**
         * Assertions use contains, so the order of entries and repeated calls are never checked.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void start(Application app) { calls.add("start"); }
        /**
         * A plugin whose section is absent from the initSdk JSON is logged here as "initSdk null",
         * because string concatenation turns the null section into "null".
         */
        @Override public void initSdk(JSONObject config) { calls.add("initSdk " + config); }
        @Override public void onStart() { calls.add("onStart"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onRestart() { calls.add("onRestart"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onNewIntent(Intent intent) { calls.add("onNewIntent"); }
        @Override public void onBackPressed() { calls.add("onBackPressed"); }
        @Override public void onSaveInstanceState(Bundle state) { calls.add("onSaveInstanceState"); }
        @Override public void onConfigurationChanged(Configuration config) { calls.add("onConfigurationChanged"); }
        @Override public void showAdVideo(JSONObject config) { calls.add("showAdVideo " + config); }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult " + requestCode);
            // Only request code 7 counts as handled, so PluginManager.onActivityResult can be seen
            // returning true for 7 and false for 8.
            return requestCode == 7;
        }

        /**
         * Reached through invoke calls that name the class "Recorder"; with no class named, it is
         * reached through invokeV, which calls every plugin.
         */
        public String echo(String text) {
            calls.add("echo " + text);
            return "echo " + text;
        }

        /**
         * Takes an Integer, so params given as a bare number such as 4 reach it; 4 % 2 == 0 gives
         * true and 3 gives false.
         */
        public boolean isEven(Integer number) {
            return number % 2 == 0;
        }
    }

    /** The launcher activity with the splash a test chooses. */
    public static class SplashActivity extends AppActivity {
        /**
         * Static because Robolectric constructs the activity itself, so a test must set the type
         * before each launch.
         */
        static SplashEnum type;

        @Override
        public void onGameInit(GameConfig config) {
            super.onGameInit(config);
            config.splashType = type;
            // The splash background colour is asserted to be exactly this value after launch.
            config.splashBackGroundColor = 0xFF3366CC;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets an empty recorder.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void addRecorder() {
        PluginManager.addListener(recorder);
    }

    @Test
    public void eachSplashTypeShowsItsLayoutUntilInitSdk() {
        // Indexed by i - 1 because the loop starts at types[1]; with only four entries, an enum of
        // more than five values would run past the end of this array.
        int[] images = {R.id.splash_img_1, R.id.splash_img_1, R.id.splash_img_full, R.id.splash_img_full};
        GameActivity.SplashEnum[] types = GameActivity.SplashEnum.values();
        for (int i = 1; i < types.length; i++) {
            SplashActivity.type = types[i];
            // Wall-clock time since launch is added below to the uptime spent in initSdk, and the
            // sum must reach 1500 ms before the splash counts as correctly removed.
            long launchedAt = System.currentTimeMillis();
            launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            View splash = activity.getFrameLayout().findViewById(R.id.splash);
            assertEquals(0xFF3366CC, ((ColorDrawable) splash.getBackground()).getColor());
            assertTrue(((ImageView) splash.findViewById(images[i - 1])).getDrawable() != null);

            long before = SystemClock.uptimeMillis();
            PluginManager.initSdk(CONFIG);
            idle();
            assertNull(activity.getFrameLayout().findViewById(R.id.splash));
            long shown = SystemClock.uptimeMillis() - before + System.currentTimeMillis() - launchedAt;
            assertTrue(shown >= 1500);
            // Each launched activity is torn down before the next type is launched, so every
            // iteration starts from a fresh activity.
            controller.pause().stop().destroy();
        }

        SplashActivity.type = GameActivity.SplashEnum.None;
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // With SplashEnum.None no splash view is added, so the frame layout holds a single child.
        assertEquals(1, activity.getFrameLayout().getChildCount());
    }

    @Test
    public void startWithoutMetaDataStillStartsThePlugins() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Clearing the manifest meta-data checks that start still reaches every plugin and that
        // package data then falls back to "{}".
        info.metaData = null;
        PluginManager.start(app);
        assertTrue(recorder.calls.contains("start"));
        assertEquals("{}", PluginManager.getPackageData(""));
    }

    @Test
    public void initSdkHandsEachPluginItsSection() throws Exception {
        // A second listener of another kind is registered so the test shows that initSdk still
        // reaches the recorder when other plugins are present.
        PluginManager.addListener(new PluginLoginListener() {
            @Override public void login(JSONObject config) { }
        });
        start();
        // CONFIG has no "Recorder" key, so start() hands the recorder a null section.
        assertTrue(recorder.calls.contains("initSdk null"));
        // Sections are keyed by the plugin's simple class name, and JSONObject.toString drops the
        // spaces, so the recorder logs {"key":1}.
        PluginManager.initSdk("{\"Recorder\": {\"key\": 1}}");
        assertTrue(recorder.calls.contains("initSdk {\"key\":1}"));
    }

    @Test
    public void invokeCallsTheNamedPluginOrEveryPlugin() {
        start();
        // The params text is inserted raw into the call JSON, so "\"hi\"" reaches echo as the
        // String hi.
        assertEquals("echo hi", PluginManager.invokeForString(call("Recorder", "echo", "\"hi\"")));
        assertTrue(PluginManager.invokeZ(call("Recorder", "isEven", "4")));
        assertFalse(PluginManager.invokeZ(call("Recorder", "isEven", "3")));
        // With no class named, the call goes to every plugin; showAdVideo receives the params
        // object.
        PluginManager.invokeV("{\"method\": \"showAdVideo\", \"params\": {\"type\": \"video\"}}");
        assertTrue(recorder.calls.contains("showAdVideo {\"type\":\"video\"}"));
        PluginManager.invokeV("{\"method\": \"echo\", \"params\": \"all\"}");
        assertTrue(recorder.calls.contains("echo all"));

        // Failures fall back to defaults: an unknown method gives "" or false, while a parameter
        // of the wrong type or an unknown class gives null from invokeWithResult.
        assertEquals("", PluginManager.invokeForString(call("Recorder", "missing", "{}")));
        assertFalse(PluginManager.invokeZ(call("Recorder", "missing", "{}")));
        assertNull(PluginManager.invokeWithResult(call("Recorder", "echo", "{}")));
        assertNull(PluginManager.invokeWithResult(call("Nobody", "echo", "\"hi\"")));
    }

    @Test
    public void deepLinksAreKeptUntilCleared() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mivefen://open?level=3")));
        JSONObject opened = new JSONObject(PluginManager.getAppOpenedParams(""));
        assertEquals(Intent.ACTION_VIEW, opened.getString("action"));
        assertEquals("mivefen://open?level=3", opened.getString("url"));

        // A newer VIEW intent replaces the stored link, but a MAIN intent with no data leaves the
        // last link in place.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mivefen://shop")));
        assertEquals("mivefen://shop", new JSONObject(PluginManager.getAppOpenedParams("")).getString("url"));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("mivefen://shop", new JSONObject(PluginManager.getAppOpenedParams("")).getString("url"));

        PluginManager.clearAppOpenedParams("");
        // Once cleared, the params read as an empty string rather than as a JSON object.
        assertEquals("", PluginManager.getAppOpenedParams(""));
    }

    @Test
    public void vibratesForTheGivenTime() {
        start();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        PluginManager.vibrate("{\"time\": 500}");
        assertEquals(500, vibrator.getMilliseconds());
        // Without a "time" key the vibration lasts 300 ms.
        PluginManager.vibrate("{}");
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void eventsReachTheBridgeAsWellFormedScripts() {
        start();
        // The event name sits in a double-quoted script string, so its quotes are escaped. The
        // params sit in a backtick template, where backticks, $ and backslashes gain a backslash;
        // for example, the JSON text's \\d (two backslashes) becomes four. "_sender" is added with
        // the plugin's simple class name.
        recorder.notify("Event\"1\"", new JSONObject(java.util.Map.of("text", "a `b` ${c} \\d\ne \"f\"")));
        assertEquals("cc.ph.do(\"Event\\\"1\\\"\", `{\"text\":\"a \\`b\\` \\${c} \\\\\\\\d\\\\ne \\\\\"f\\\\\"\",\"_sender\":\"Recorder\"}`);",
                lastScript());

        int evaluated = scripts().size();
        // The activity is only built, never set up, so notify returns false and no script is
        // evaluated; the script count stays the same.
        PluginNotifierJs unattached = new PluginNotifierJs(Robolectric.buildActivity(AppActivity.class).get());
        assertFalse(unattached.notify("EventX", "{}"));
        assertFalse(unattached.notify("EventX"));
        assertEquals(evaluated, scripts().size());
    }

    @Test
    public void lifecycleReachesEveryPlugin() {
        launch(new Intent(Intent.ACTION_MAIN));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        activity.onBackPressed();
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // One chain covers pause through destroy, including a restart, so every remaining
        // lifecycle callback reaches the plugin at least once.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume().pause().stop().destroy();
        for (String call : new String[]{"onStart", "onResume", "onNewIntent", "onBackPressed", "onConfigurationChanged",
                "onPause", "onSaveInstanceState", "onStop", "onRestart", "onDestroy"}) {
            assertTrue(call, recorder.calls.contains(call));
        }

        assertTrue(PluginManager.onActivityResult(7, 0, null));
        // The recorder answers false for 8, yet still logs the call, which shows the result is
        // delivered to plugins that do not handle it.
        assertFalse(PluginManager.onActivityResult(8, 0, null));
        assertTrue(recorder.calls.contains("onActivityResult 8"));
    }
}
