package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's profile tracker: tracks from its creation on. */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> sTracking = new ArrayList<>();

    protected ProfileTracker() {
        sTracking.add(this);
    }

    static void profileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(sTracking)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }

    /**
     * Once stopped it cannot restart here; the SDK's tracker has startTracking.
     */
    public void stopTracking() {
        sTracking.remove(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
