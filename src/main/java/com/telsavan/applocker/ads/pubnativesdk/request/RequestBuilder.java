package com.telsavan.applocker.ads.pubnativesdk.request;

import com.telsavan.applocker.ads.pubnativesdk.model.PubnativeAdsType;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the PubNative promotions request URL: the base URL, the ads type as the last path part
 * and every set value as a query parameter.
 */
public class RequestBuilder {

    /**
     * System property that points the requests at another server; the PubNative address is the
     * default.
     */
    public static final String HOST_PROPERTY = "pubnative.host";
    public static final String BASE_URL = "http://api.pubnative.net/api/partner/v2/promotions/";

    private PubnativeAdsType adsType = PubnativeAdsType.NATIVE;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private RequestBuilder() {
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    public RequestBuilder setAdsType(PubnativeAdsType adsType) {
        this.adsType = adsType;
        return this;
    }

    public RequestBuilder setAppToken(String appToken) {
        return setAddParam("app_token", appToken);
    }

    public RequestBuilder setBundleId(String bundleId) {
        return setAddParam("bundle_id", bundleId);
    }

    public RequestBuilder setAdCount(int adCount) {
        return setAddParam("ad_count", String.valueOf(adCount));
    }

    /**
     * Only the language is sent, e.g. "en".
     */
    public RequestBuilder setLocale(Locale locale) {
        return setAddParam("locale", locale.getLanguage());
    }

    public RequestBuilder setIconSize(IconSize iconSize) {
        return setAddParam("icon_size", iconSize.toString());
    }

    public RequestBuilder setOs(String os) {
        return setAddParam("os", os);
    }

    public RequestBuilder setOsVersion(String osVersion) {
        return setAddParam("os_version", osVersion);
    }

    public RequestBuilder setDeviceModel(String deviceModel) {
        return setAddParam("device_model", deviceModel);
    }

    /**
     * The identifier goes under its own name, e.g. android_id=...
     */
    public RequestBuilder setUserIdentifier(String name, String value) {
        return setAddParam(name, value);
    }

    public RequestBuilder setAddParam(String name, String value) {
        params.put(name, value);
        return this;
    }

    /**
     * Values go in unencoded: the caller quotes the URL when it opens it.
     */
    public String buildRequestUrl() {
        StringBuilder url = new StringBuilder(System.getProperty(HOST_PROPERTY, BASE_URL));
        url.append(adsType.toString());
        char separator = '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = '&';
        }
        return url.toString();
    }
}
