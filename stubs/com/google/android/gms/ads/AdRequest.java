// Stand-in for the AdMob ad request (Google Mobile Ads SDK, not served here). No ad is fetched, so
// the test devices that it is built with change nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
