// Stand-in for the Google Analytics tracker (com.google.android.gms.analytics.Tracker). It sends
// nothing anywhere: it keeps the hits it is sent, with the tracking id and the current screen
// name added as the real tracker adds them, so they can be read back.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The screen that the hits sent after this call belong to.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        synchronized (sentHits) {
            sentHits.add(hit);
        }
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getSentHits() {
        synchronized (sentHits) {
            return new ArrayList<>(sentHits);
        }
    }
}
