package org.brasafen.plugins;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告Listener
 */
public abstract class PluginAdListener extends PluginListener {

    // 广告sdk去初始化的回调事件名
    protected String mAdInitEvent;
    // 广告事件名
    protected String mAdEvent;

    // 广告类型
    protected String AD_BANNER = "banner";
    protected String AD_INTERSTITIAL = "interstitial";
    protected String AD_VIDEO = "video";
    protected String AD_NATIVE = "nativeAd";

    // 请求广告
    protected String AD_RECEIVE = "receive";
    // 点击了广告
    protected String AD_CLICK = "click";
    // 广告加载已经完毕, 可以展示了
    protected String AD_LOADED = "loaded";
    // 开始展示广告
    protected String AD_START = "start";
    // 广告关闭
    protected String AD_CLOSE = "close";
    // 广告展示完毕
    protected String AD_COMPLETE = "complete";
    // 广告打开
    protected String AD_OPEN = "open";
    // 广告加载错误
    protected String AD_LOADERROR = "loadError";
    // 广告展示错误
    protected String AD_ERROR = "error";

    @Override
    public void initSdk(JSONObject config) {
        // The config must carry both event names; if one is missing, or there is no config, the
        // fields left unset stay null.
        if (config == null) {
            return;
        }
        try {
            mAdInitEvent = config.getString("ad_init_event");
            mAdEvent = config.getString("ad_event");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 广告api

    public abstract void showAd(JSONObject config);

    public abstract boolean isAdVaild(JSONObject config);
}
