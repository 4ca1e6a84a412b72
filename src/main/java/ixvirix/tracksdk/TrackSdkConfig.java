/*
 * Holds the product chosen by the host app and maps each product to the short path segment that
 * SyncManager puts after the host in every event URL.
 */
package ixvirix.tracksdk;

public class TrackSdkConfig {

    private HighlyProduct product;

    public TrackSdkConfig(HighlyProduct product) {
        this.product = product;
    }

    public HighlyProduct getProduct() {
        return product;
    }

    public enum HighlyProduct {

        DROID_BOOSTER,
        BATTERY_SAVER,
        APP_LOCKER;


        /**
         * Each of the three constants has its own case, so none of them maps to null.
         */
        public String getAppIdForUrl() {
            String res = null;
            switch (this) {
                case DROID_BOOSTER:
                    res = "db";
                    break;
                case BATTERY_SAVER:
                    res = "bs";
                    break;
                case APP_LOCKER:
                    res = "al";
                    break;
            }
            return res;
        }
    }

}
