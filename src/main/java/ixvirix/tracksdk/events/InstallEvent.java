/*
 * An install event whose parameters go out as a URL query string; getParamsUrl joins the pseudo
 * device id, a send time read when it is called, and the event date, install date, location and
 * referrer held by the event.
 */
package ixvirix.tracksdk.events;

import android.net.Uri;

import ixvirix.tracksdk.util.Utils;

public class InstallEvent extends TrackbleEvent {

    public static final String EVENT_NAME = "install";


    long installDate;
    String location;
    String referrer;

    public InstallEvent(long eventDate, long installDate, String location, String referrer) {
        super(eventDate);
        this.installDate = installDate;
        this.location = location;
        this.referrer = referrer;
    }


    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * The referrer is itself a query string, so it is encoded as one value.
     */
    @Override
    public String getParamsUrl() {
        // The location is appended as given, while the referrer goes through Uri.encode.
        return "deviceId=" + Utils.getUniquePseudoID() +
                "&sendDate=" + String.valueOf(System.currentTimeMillis()) +
                "&eventDate=" + String.valueOf(eventDate) + "&installDate=" + String.valueOf(installDate) +
                "&location=" + location + "&referrer=" + Uri.encode(referrer);
    }

}
