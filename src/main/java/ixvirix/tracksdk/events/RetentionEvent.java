/*
 * Marks that the app is in use; its event date is the moment the object is constructed.
 */
package ixvirix.tracksdk.events;

import ixvirix.tracksdk.util.Utils;

public class RetentionEvent extends TrackbleEvent {

    public static final String EVENT_NAME = "retention";

    public RetentionEvent() {
        super(System.currentTimeMillis());
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public String getParamsUrl() {
        // Both dates are current-time values, and sendDate is taken when the URL is built.
        return "deviceId=" + Utils.getUniquePseudoID() + "&sendDate=" +
                String.valueOf(System.currentTimeMillis()) +
                "&eventDate=" + String.valueOf(eventDate);
    }
}
