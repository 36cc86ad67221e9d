/*
 * Base class for plugins. PluginManager calls init with the activity and context and forwards
 * activity callbacks to the hooks here, which do nothing, so subclasses override only the hooks
 * they need. The notify overloads tag each event with the sender's simple class name and pass it
 * to the static notifier held by PluginManager.
 */
package org.brasafen.plugins;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mivefen.game.GameActivity;

abstract public class PluginListener {
    public String    mClassName;
    public Class     mClass;
    public GameActivity mActivity;
    public Context   mContext;
    public PluginManager mManager;

    public void init(GameActivity mainActivity, Context context, Bundle savedInstanceState)
    {
        mClass    = getClass();
        mActivity = mainActivity;
        mContext  = context;
        // This simple class name is the key PluginManager uses to match config sections, getPlugin
        // lookups and invoke targets.
        mClassName = getClass().getSimpleName();
    }

    public void notify(String event, Map listenerParams){
        JSONObject json = new JSONObject(listenerParams);
        notify(event, json);
    }

    /**
     * Adds _sender to the caller's own JSONObject, so the object passed in is changed. The
     * notifier must already be set through PluginManager.setNotifier.
     */
    public void notify(String event, JSONObject listenerParams){
        try {
            listenerParams.put("_sender", this.mClassName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PluginManager.getNotifier().notify(event, listenerParams.toString());
    }

    public void notify(String event){
        notify(event, new JSONObject());
    }

    public void notify(PluginEvent event){
        event.put("_sender", this.mClassName);
        PluginManager.getNotifier().notify(event);
    }

    protected void showToast(final String msg)
    {
        Log.d("PluginListener", "showToast:" + msg);
        // A toast must be shown on the UI thread, so the call is posted there and may run after
        // this method returns.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void start(Application context){

    }

    public  void initSdk(JSONObject config){

    }

    public void onStart(){

    }
    public void onDestroy() {

    }

    public void onConfigurationChanged(Configuration newConfig) {

    };

    public void onRestoreInstanceState(Bundle savedInstanceState){

    }
    public void onSaveInstanceState(Bundle savedInstanceState){

    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void onStop(){

    }

    public  void onRestart(){

    }

    /**
     * Returning true tells PluginManager the result was handled; the base class handles none.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){

        return  false;
    }

    public void onBackPressed() {

    }

    public void onNewIntent(Intent intent){

    }

    // 权限申请回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void showAdBanner(JSONObject config){

    }

    public void showAdVideo(JSONObject config){

    }

    public void showAdInterstitial(JSONObject config){

    }
}
