package ixvirix.tracksdk;

public class TrackSdkConfig {

    private HighlyProfuct product;

    public TrackSdkConfig(HighlyProfuct product) {
        this.product = product;
    }

    public HighlyProfuct getProduct() {
        return product;
    }

    public enum HighlyProfuct {

        DROID_BOOSTER,
        BATTERY_SAVER,
        APP_LOCKER;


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
