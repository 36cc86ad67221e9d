package com.facebook;

import android.net.Uri;

/** Stand-in for the Facebook SDK's user profile: none is current unless a test sets one. */
public final class Profile {
    private static Profile sCurrent;
    private final String mId;
    private final String mName;
    private final Uri mLinkUri;

    public Profile(String id, String name, Uri linkUri) {
        mId = id;
        mName = name;
        mLinkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    /** Live ProfileTrackers hear of the change. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = sCurrent;
        // Kept only in memory, unlike the SDK, which also caches the current profile across app
        // restarts.
        sCurrent = profile;
        ProfileTracker.profileChanged(old, profile);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Uri getLinkUri() {
        return mLinkUri;
    }
}
