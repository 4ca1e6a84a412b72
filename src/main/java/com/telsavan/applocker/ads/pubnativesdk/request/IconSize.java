package com.telsavan.applocker.ads.pubnativesdk.request;

/**
 * Icon sizes the API can return.
 */
public enum IconSize {

    SIZE_256X256("256x256");

    private final String value;

    IconSize(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The form the icon_size request parameter takes.
        return value;
    }
}
