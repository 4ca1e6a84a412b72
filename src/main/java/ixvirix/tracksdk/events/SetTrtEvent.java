/*
 * Sends a trt key tied to the device id.
 */
package ixvirix.tracksdk.events;

import ixvirix.tracksdk.util.Utils;

public class SetTrtEvent extends TrackbleEvent {

    public static final String EVENT_NAME = "settrt";
    private String trtKey;

    public SetTrtEvent(String trtKey) {
        super(System.currentTimeMillis());
        this.trtKey = trtKey;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public String getParamsUrl() {
        // Unlike the other events, this query carries no sendDate or eventDate.
        return "deviceId=" + Utils.getUniquePseudoID() + "&trt=" + trtKey;
    }
}
