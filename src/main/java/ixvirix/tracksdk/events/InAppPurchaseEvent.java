/*
 * Records an in-app purchase, passing its token and price in the query string along with the
 * device id and both dates.
 */
package ixvirix.tracksdk.events;

import ixvirix.tracksdk.util.Utils;

public class InAppPurchaseEvent extends TrackbleEvent {

    public static final String EVENT_NAME = "purchase";


    String purchaseToken;
    private final float price;

    public InAppPurchaseEvent(long eventDate, String purchaseToken, float price){
        super(eventDate);
        this.purchaseToken = purchaseToken;
        this.price = price;
    }


    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public String getParamsUrl() {
        return "deviceId=" + Utils.getUniquePseudoID() +
                "&sendDate=" + String.valueOf(System.currentTimeMillis()) +
                "&eventDate=" + String.valueOf(eventDate) + "&purchaseToken=" + purchaseToken + "&price=" + price;
    }

}
