/*
 * A named JSON event built on Ason. putResult returns this so calls can be chained, and
 * PluginListener.notify adds _sender before passing the event to the notifier.
 */
package org.brasafen.plugins;

import com.afollestad.ason.Ason;

public class PluginEvent extends Ason {
    private String mName;

    public PluginEvent(String name) {
        mName = name;
    }

    public PluginEvent() {

    }

    public String getName() {
        return mName;
    }

    public PluginEvent putResult(String res) {
        this.put(ApiResult.kResult, res);

        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
