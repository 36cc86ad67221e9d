/*
 * Base of the analytics events: toJson writes the event name and time first, then lets a subclass
 * add its own fields through fillJson.
 */
package com.cocos.analytics.event;

import com.cocos.analytics.net.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event; the uploader stores and sends its JSON form.
 */
public abstract class Event {
    private final String mName;
    /**
     * Unix time in whole seconds, fixed when the event object is built rather than when it is
     * stored or sent.
     */
    private final long mTime = System.currentTimeMillis() / 1000;

    protected Event(String name) {
        mName = name;
    }

    protected void fillJson(JSONObject json) throws JSONException {
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", mName);
            json.put("time", mTime);
            fillJson(json);
        } catch (JSONException e) {
            // A failing put is only logged, and the partly filled object is still returned.
            LogUtil.logException(e);
        }
        return json;
    }
}
