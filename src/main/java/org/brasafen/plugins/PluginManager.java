/*
 * Static hub between the game and its plugins. Listeners are registered with addListener. start
 * then runs from the Application, init runs from the GameActivity, and each activity callback goes
 * to every listener in registration order. Game code reaches plugins through JSON strings: initSdk
 * gives each listener the config section keyed by its simple class name, and the invoke methods
 * call a method by reflection on one named listener or on all of them. A deep-link intent is kept
 * in mIntentUrlData until the game reads or clears it.
 */
package org.brasafen.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.mivefen.game.GameActivity;

public class PluginManager {
    private static PluginNotifier mNotifier;
    /**
     * Every broadcast below reaches listeners in registration order; nothing in this class removes
     * a listener.
     */
    private static ArrayList<PluginListener> listeners = new ArrayList<>();
    public static GameActivity mActivity;
    private static String TAG = "PluginManager";
    public static JSONObject mIntentUrlData;
    public static PackageConfig config = new PackageConfig();

    static public void setNotifier(PluginNotifier notifier){
        mNotifier = notifier;
    }

    static public PluginNotifier getNotifier(){
        return mNotifier;
    }

    static public void addListener(PluginListener listener){
        listeners.add(listener);
    }

    static public PackageConfig getConfig(){
        return config;
    }

    /**
     * Reads the flavor and channel from manifest meta-data; without meta-data both are null.
     */
    static public void start(Application context){
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Using an empty Bundle here makes the reads below return null instead of failing.
            Bundle bundle = app.metaData != null ? app.metaData : new Bundle();
            String flavorName = bundle.getString("GAME_FLAVOR_NAME");
            String channelName= bundle.getString("GAME_CHANNEL_NAME");
            start(context, flavorName, channelName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static public void start(Application context, String flavorName, String channelName){
        // Null names also replace the "unknown" defaults.
        config.FlavorName = flavorName;
        config.ChannelName = channelName;

        // Listeners added after start never get this call.
        for (PluginListener listener:listeners){
            listener.start(context);
        }
    }

    static public void init(GameActivity activity, Context context, Bundle savedInstanceState){
        mActivity = activity;
        for (PluginListener listener:listeners){
            listener.init(activity, context, savedInstanceState);
        }

        // Captures a deep link from the launch intent; later intents arrive through onNewIntent.
        handleIntent(activity.getIntent());
    }

    static public <T extends PluginListener> T getPlugin(Class<T> cls){

        // Matching uses mClassName, which init sets, so this lookup works only after init. Two
        // classes with the same simple name in different packages resolve to the first one
        // registered; null means no match.
        String className = cls.getSimpleName();
        for (PluginListener listener:listeners){
            if (listener.mClassName.equals(className)){
                return (T)listener;
            }
        }

        return null;
    }

    static private void handleIntent(Intent intent){

        Uri uri = intent.getData();
        if(uri == null){
            return;
        }

        // Stores the action and the full URI string. A later intent with data overwrites the
        // stored value, and one without data leaves it unchanged.
        JSONObject params = new JSONObject();
        try {
            params.put("action", intent.getAction());
            params.put("url", uri.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIntentUrlData = params;
    }

    /**
     * The param argument is ignored. A null name leaves its key out, because JSONObject.put with a
     * null value removes the key.
     */
    static public String getPackageData(String param){
        JSONObject value = new JSONObject();
        try {
            value.put("flavor", config.FlavorName);
            value.put("channel", config.ChannelName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value.toString();
    }

    static public String getAppOpenedParams(String param){
        // An empty string, not null, means no deep link is stored.
        if (mIntentUrlData == null){
            return "";
        }

        return PluginManager.mIntentUrlData.toString();
    }

    static public void clearAppOpenedParams(String param){
        mIntentUrlData = null;
    }

    static public void initSdk(String params){
        Log.d(TAG, "initSdk:" + params);
        // The splash screen is removed before parsing, so it goes away even if params is not valid
        // JSON.
        mActivity.removeSplashScreen();
        try {
            JSONObject config = new JSONObject(params);
            for (PluginListener listener:listeners){
                // Every listener gets a call, and a listener with no section under its simple
                // class name gets null. Example: {"LocalNotification":{...}} passes that object to
                // LocalNotification and null to every other listener. A JSONException part way
                // through skips the remaining listeners.
                if (config.has(listener.mClassName)){
                    listener.initSdk(config.getJSONObject(listener.mClassName));
                }else{
                    listener.initSdk(null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts {"time": ms}; without it the device vibrates for 300 ms.
     */
    static public void vibrate(String params){
        // If params is not JSON, or time is not a number, the method returns without vibrating.
        try {
            JSONObject config = new JSONObject(params);
            long   time = 300;
            if (config.has("time")){
                time = config.getLong("time");
            }
            Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator!= null){
                vibrator.vibrate(time);
            }

        }catch (JSONException e){

        }

    }

    static public void onStart(){
        for (PluginListener listener:listeners){
            listener.onStart();
        }
    }

    static public void onDestroy(){
        for (PluginListener listener:listeners){
            listener.onDestroy();
        }
    }

    static public void onResume(){
        for (PluginListener listener:listeners){
            listener.onResume();
        }
    }

    static public void onPause(){
        for (PluginListener listener:listeners){
            listener.onPause();
        }
    }

    static public void onStop(){
        for (PluginListener listener:listeners){
            listener.onStop();
        }
    }

    static public void onRestart(){
        for (PluginListener listener:listeners){
            listener.onRestart();
        }
    }

    static public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        boolean result = false;

        // Every listener is asked, even after one returns true; the result is true if any listener
        // handled it.
        for (PluginListener listener:listeners){
            if (listener.onActivityResult(requestCode, resultCode, data)){
                result = true;
            }
        }

        return  result;
    }

    static public void onBackPressed() {
        for (PluginListener listener: listeners){
            listener.onBackPressed();
        }
    }

    static public void onNewIntent(Intent intent) {
        // The intent's data is stored before the listeners see it, so a listener can read it
        // through getAppOpenedParams.
        handleIntent(intent);
        for (PluginListener listener: listeners){
            listener.onNewIntent(intent);
        }
    }

    static public void onSaveInstanceState(Bundle savedInstanceState) {
        for (PluginListener listener: listeners){
            listener.onSaveInstanceState(savedInstanceState);
        }
    }

    static public void onConfigurationChanged(Configuration newConfig) {
        for (PluginListener listener: listeners){
            listener.onConfigurationChanged(newConfig);
        }
    }

    static public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (PluginListener listener: listeners){
            listener.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Expects {"class": simple name, "method": name, "params": value}. getMethod finds only public
     * methods and matches the runtime class of params, so a JSON object argument needs a method
     * that takes JSONObject and a string argument needs one that takes String. When class is
     * given, the first listener with that name is called and its return value is returned.
     * Reflection or JSON failures are printed and give null.
     */
    static public Object invokeWithResult(String params)
    {
        Log.d(TAG, "invoke:" + params);
        Object result = null;
        try {
            JSONObject data = new JSONObject(params);
            String className = "";
            if (data.has("class")) {
                className = data.getString("class");
            }
            String method = data.getString("method");
            Object args   = data.get("params");

            try {

                for (PluginListener listener : listeners) {

                    if (!className.isEmpty()) {

                        if (listener.mClassName.equals(className)) {
                            Method cb = listener.mClass.getMethod(method, args.getClass());
                            result = cb.invoke(listener, args);
                            return result;
                        }
                    } else {
                        // broadcast call: results are discarded, listeners without the method are skipped
                        Method cb;
                        try {
                            cb = listener.mClass.getMethod(method, args.getClass());
                        } catch (NoSuchMethodException e) {
                            continue;
                        }
                        // An exception thrown by one listener's method ends the loop, so the
                        // listeners after it are not called.
                        cb.invoke(listener, args);
                    }

                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {

                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    static public void invokeV(String params)
    {
        invokeWithResult(params);
    }

    static public boolean invokeZ(String params)
    {
        Object res = invokeWithResult(params);
        boolean result = false;
        if (res != null){
            // Unboxes the result; a null result, which every failed or broadcast call gives,
            // counts as false.
            result = (boolean)res;
        }
        return result;
    }

    static public String invokeForString(String params)
    {
        Object res = invokeWithResult(params);
        String result = "";
        if (res != null){
            // A null result becomes the empty string.
            result = (String)res;
        }
        return result;
    }

    /**
     * A mutable holder shared through getConfig; both names stay "unknown" until start assigns
     * them, possibly to null.
     */
    static public class PackageConfig{
        public String FlavorName = "unknown";
        public String ChannelName= "unknown";
    }

}
