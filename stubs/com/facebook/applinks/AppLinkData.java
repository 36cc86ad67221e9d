package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's deferred app link: the fetch answers later on the main thread
 * with the link a test gave, or null.
 */
public class AppLinkData {
    private static Uri sDeferredLink;
    private final Uri mTargetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
    }

    public static void setDeferredLink(Uri link) {
        sDeferredLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        // The handler runs on the main thread here, while the SDK calls it on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(sDeferredLink == null ? null : new AppLinkData(sDeferredLink));
            }
        });
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }
}
