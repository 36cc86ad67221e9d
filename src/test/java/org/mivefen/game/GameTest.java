package org.mivefen.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.ironsource.mediationsdk.IronSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.brasafen.plugins.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part for each test: binds the billing stand-in as the device would, launches the
 * manifest's activity and reads the scripts the bridge evaluated.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Each section is keyed by a plugin's class name and names the script events that plugin
     * reports, for example EventIABInit, which LaunchTest expects after initSdk.
     */
    public static final String CONFIG = "{"
            + "\"FBHelper\": {\"deep_link_callfunc\": \"EventDeepLink\", \"login_callfunc\": \"EventFBLogin\"},"
            + "\"IronsourceHelper\": {\"ad_init_event\": \"EventAdInit\", \"ad_event\": \"EventAd\"},"
            + "\"AdjustHelper\": {}, \"GoogleAdidHelper\": {}, \"LocalNotification\": {},"
            + "\"GoogleIABHelp\": {\"init_callfunc\": \"EventIABInit\", \"purchase_callfunc\": \"EventIABPurchase\"}}";

    protected InAppBillingService billing;
    /**
     * Set by launch; tests drive later lifecycle steps and new intents through it.
     */
    protected ActivityController<? extends GameActivity> controller;
    protected GameActivity activity;

    /** Binds the billing stand-in; AsyncTasks, such as the billing library's, run at once. */
    @Before
    public void bindBilling() {
        // Runs each AsyncTask on the calling thread, so its result is in place as soon as the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        billing = new InAppBillingService();
        Intent bind = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = InAppBillingService.PACKAGE;
        info.serviceInfo.name = InAppBillingService.class.getName();
        // Without this resolve entry the bind intent matches no service, and the billing code
        // would never connect.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(InAppBillingService.PACKAGE, InAppBillingService.class.getName()), billing);
    }

    /** Starts from an empty plugin list and fresh stand-ins, as a new process would. */
    @After
    public void clearPlugins() throws Exception {
        // The list is a private static field, so it is reached by reflection; otherwise plugins
        // registered by earlier tests could still receive calls.
        Field listeners = PluginManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        PluginManager.mIntentUrlData = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        AppLinkData.setDeferredLink(null);
        IronSource.setHasAds(true);
    }

    protected GameActivity launch(Intent intent) {
        return launch(AppActivity.class, intent);
    }

    protected GameActivity launch(Class<? extends GameActivity> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // device launch would.
        controller = Robolectric.buildActivity(cls, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** The app launched as the device does, then the game scripts' initSdk. */
    protected GameActivity start() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Work posted during launch runs before initSdk, in the same order as on a device.
        idle();
        PluginManager.initSdk(CONFIG);
        idle();
        return activity;
    }

    protected static String call(String className, String method, String params) {
        // params is pasted unquoted, so callers pass JSON text: a quoted string, a number or an
        // object.
        return "{\"class\": \"" + className + "\", \"method\": \"" + method + "\", \"params\": " + params + "}";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the bridge evaluated so far, oldest first. */
    protected static List<String> scripts() {
        // Scripts posted to the main looper run first, so each one is logged before the log is
        // read.
        idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** The params of each event of that name the bridge evaluated, as the script reads them. */
    protected static List<JSONObject> events(String name) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        String prefix = "cc.ph.do(\"" + name + "\", `";
        for (String script : scripts()) {
            if (script.startsWith(prefix)) {
                // Drops the prefix and the trailing three characters "`);".
                String params = script.substring(prefix.length(), script.length() - 3);
                // Removes the backslash before each backslash, backtick or $, undoing the escaping
                // the bridge applied; for example, \` becomes `.
                events.add(new JSONObject(params.replaceAll("\\\\([\\\\`$])", "$1")));
            }
        }
        return events;
    }

    protected static String lastScript() {
        List<String> scripts = scripts();
        // Returns null when no script has been evaluated.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }
}
