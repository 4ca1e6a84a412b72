// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which is not served
// here. It only carries what the app puts into it; no ad server is asked.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
