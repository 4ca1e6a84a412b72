/*
 * Records a click on an ad placement; the event name contains a slash, so the request path gets
 * two segments after the product id.
 */
package ixvirix.tracksdk.events;

import ixvirix.tracksdk.util.Utils;

public class AdmobClickEvent extends TrackbleEvent {

    public static final String EVENT_NAME = "admob/click";


    String placement;

    public AdmobClickEvent(long eventDate, String placement){
        super(eventDate);
        this.placement = placement;
    }


    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public String getParamsUrl() {
        // sendDate is read each time this runs, while eventDate keeps the time given to the
        // constructor.
        return "deviceId=" + Utils.getUniquePseudoID() + "&placement=" + placement +
                "&sendDate=" + String.valueOf(System.currentTimeMillis()) +
                "&eventDate=" + String.valueOf(eventDate);
    }

}
