/*
 * Abstract Cocos2d-x game activity whose subclass fills a GameConfig in onGameInit before base
 * setup runs. That config then drives the splash overlay and supplies the notifier given to
 * PluginManager before it is initialized. removeSplashScreen takes the splash down after a minimum
 * time. Lifecycle, result, back, configuration and state callbacks are forwarded to PluginManager.
 * The splash view and its start time are static.
 */
package org.mivefen.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.brasafen.libgame.R;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ResizeLayout;
import org.brasafen.plugins.PluginManager;
import org.brasafen.plugins.PluginNotifier;

public abstract class GameActivity extends Cocos2dxActivity {


    GameConfig mGameConfig = new GameConfig();

    private static long sSplashStartTime=0;
    public static View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        onGameInit(mGameConfig);
        super.onCreate(savedInstanceState);

        // If base setup left the activity finishing or without a context, plugins are never
        // initialized.
        if (isFinishing() || (getContext() == null)) {
            return;
        }

        // The notifier is installed before PluginManager.init, so it is already in place while
        // plugins initialize.
        PluginManager.setNotifier(mGameConfig.notifier);
        PluginManager.init(this, getContext(), savedInstanceState);
    }


    @Override
    public void init() {
        super.init();
        addSplashScreen();
    }

    public ResizeLayout getFrameLayout() {
        return mFrameLayout;
    }

    /**
     * Only affects a splash inflated after this call, since addSplashScreen reads the color when
     * it builds the view.
     */
    public void setSplashScreenBackgroundColor(int splashBackGroundColor) {
        mGameConfig.splashBackGroundColor = splashBackGroundColor;
    }

    public void addSplashScreen() {

        if(mGameConfig.splashType == SplashEnum.None)
            return;

        // Recorded so removeSplashScreen can enforce splashDuration as a minimum display time.
        sSplashStartTime = System.currentTimeMillis();
        int layout=0;
        int imgId=0;
        // None returned above and the other four values are all handled, so default leaves layout
        // and imgId at zero for no current value.
        switch (mGameConfig.splashType) {

            case Normal:{
                layout = R.layout.splash_screen;
                imgId = R.id.splash_img_1;
                break;
            }

            case NormalHorizontal:{
                layout = R.layout.splash_screen_horizontal;
                imgId = R.id.splash_img_1;
                break;
            }

            case FullScreen:{
                layout = R.layout.splash_full_screen;
                imgId = R.id.splash_img_full;
                break;
            }
            case FullScreenHorizontal:{
                layout = R.layout.splash_full_screen_horizontal;
                imgId = R.id.splash_img_full;
                break;
            }
            default:{
                break;
            }
        }

        mView = getLayoutInflater().inflate(layout, null);
        mView.setBackgroundColor(mGameConfig.splashBackGroundColor);

        // If splash_logo.jpg cannot be opened the error is printed and the splash still shows,
        // without the image.
        try {
            InputStream is = getAssets().open("splash_logo.jpg");
            Drawable drawable = Drawable.createFromStream(is, null);
            is.close();
            ImageView imageView = mView.findViewById(imgId);
            imageView.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mFrameLayout.addView(mView);
    }

    /**
     * Blocks the calling thread until the splash has been up for splashDuration ms, then zeroes it
     * so later calls never wait: duration 3000 shown 1200 ms ago sleeps 1800 ms. If no splash was
     * ever shown, sSplashStartTime is still 0, the wait is negative and nothing sleeps.
     */
    public void removeSplashScreen() {

        long currentTime = System.currentTimeMillis();
        long lastTime = currentTime - sSplashStartTime;
        long waitTime = mGameConfig.splashDuration-lastTime;
        if(waitTime > 0)
            SystemClock.sleep(waitTime);

        mGameConfig.splashDuration=0;
        if(mView != null) {
            // View removal is posted to the UI thread, where mView is also cleared; the null check
            // above runs on the caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFrameLayout.removeView(mView);
                    mView = null;
                }
            });
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 color buffer, 16-bit depth, 8-bit stencil
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PluginManager returns true when a plugin handled the result, and then the base class
        // never sees it.
        if (!PluginManager.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resume, pause, destroy, new intent, restart and stop reach the base class before the
     * plugins; back press, configuration change, state save and restore, and start reach the
     * plugins first.
     */
    protected void onResume() {
        super.onResume();
        PluginManager.onResume();
    }
    ;

    protected void onPause() {
        super.onPause();
        PluginManager.onPause();
    }
    ;

    protected void onDestroy() {
        super.onDestroy();
        PluginManager.onDestroy();
    }

   protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.onNewIntent(intent);
    }

    protected void onRestart() {
        super.onRestart();
        PluginManager.onRestart();
    }

    protected void onStop() {
        super.onStop();
        PluginManager.onStop();
    }

    public void onBackPressed() {
        PluginManager.onBackPressed();
        super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        PluginManager.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        PluginManager.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        PluginManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        PluginManager.onStart();
        super.onStart();
    }

    /**
     * None skips the splash; the other four pick a normal or full-screen layout, each in a default
     * and a horizontal form.
     */
    public enum SplashEnum
    {
        None,
        Normal,
        NormalHorizontal,
        FullScreen,
        FullScreenHorizontal
    }

    /**
     * Defaults are no notifier, a Normal splash, no minimum duration and a black background.
     */
    public class GameConfig
    {
        public PluginNotifier notifier;

        public boolean debug = false;
        public SplashEnum splashType = SplashEnum.Normal;
        public long splashDuration = 0;
        public int splashBackGroundColor = Color.BLACK;
    }

    /**
     * Called at the start of every onCreate; fill config here, including the notifier
     * PluginManager receives.
     */
    public abstract void onGameInit(GameConfig config);

}
