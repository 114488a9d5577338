// Stand-in for Unity Ads (not served here): initialize makes one video ready; show() plays
// nothing and uses that video up, so no other is ready until the next initialize.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    private static boolean initialized;
    private static boolean ready;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialized = true;
        ready = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        ready = false;
    }
}
