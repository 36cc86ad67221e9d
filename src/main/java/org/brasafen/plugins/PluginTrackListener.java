/*
 * Single callback that forwards a tracking event described by a JSON object.
 */
package org.brasafen.plugins;

import org.json.JSONObject;

public interface PluginTrackListener {
    public void trackEvent(JSONObject jsonObject);
}
