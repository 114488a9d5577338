// Stand-in for the AppAche ads listener (AppAche ads SDK, not served here).
package com.appache.appacheads;

public interface AppAcheAdsListener {
    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}
