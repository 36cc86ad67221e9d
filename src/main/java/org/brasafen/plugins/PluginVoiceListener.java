/*
 * Abstract base for voice plugins: initSdk stores five event names from its JSON config, and
 * subclasses implement volume, recording, upload, download and playback.
 */
package org.brasafen.plugins;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginVoiceListener extends PluginListener {
    public String mVoiceInitEvent;
    public String mVoiceRecordEvent;
    public String mVoiceUploadEvent;
    public String mVoiceDownloadEvent;
    public String mVoicePlayEvent;

    @Override
    public void initSdk(JSONObject data) {
        if (data == null) {
            return;
        }
        // getString throws on a missing key, so fields read before that key keep their new values
        // and the rest keep their old ones; null data leaves all five untouched.
        try {
            mVoiceInitEvent = data.getString("voice_init_event");
            mVoiceRecordEvent = data.getString("voice_record_event");
            mVoiceUploadEvent = data.getString("voice_upload_event");
            mVoiceDownloadEvent = data.getString("voice_download_event");
            mVoicePlayEvent = data.getString("voice_play_event");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void setSpeakerVolume(JSONObject data);

    public abstract String startRecord(JSONObject data);

    public abstract String stopRecord(JSONObject data);

    public abstract String uploadVoice(JSONObject data);

    public abstract String downloadVoice(JSONObject data);

    public abstract String playVoice(JSONObject data);

    public abstract String stopVoice(JSONObject data);
}
