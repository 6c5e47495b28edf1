package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, which is not rebuilt here. It only carries the test
 * devices that the app names; nothing is sent anywhere.
 */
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
