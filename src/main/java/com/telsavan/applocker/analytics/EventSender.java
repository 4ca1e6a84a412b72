/*
 * Sends Google Analytics hits through the application's tracker. Screen methods set the tracker's
 * screen name and then send an app-view hit. Event methods send an event hit whose category is
 * this sender's category, whose action is the event name, and whose label and value are optional.
 * Because getInstance builds a new sender on each call, the last-screen check and any category set
 * through setCategory last only as long as the caller keeps that same object.
 */
package com.telsavan.applocker.analytics;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.telsavan.applocker.AppLockApplication;

public class EventSender {
    public static final String SCREEN_APP_LIST = "App list";
    public static final String SCREEN_LAUNCH_PROTECTED_APP = "Launch of Protected App";
    public static final String SCREEN_PASSWORD_CREATION = "Password Creation";
    public static final String SCREEN_APPWALL = "Appwall";
    public static final String EVENT_SHOWADV = "ShowAdv";
    public static final String EVENT_CLICK_ADV = "ClickAdv";
    public static final String EVENT_CLICK_ADV_APPWALL = "ClickAdvAppwall";
    public static final String CATEGORY_LOCK_SCREEN = "LockScreen";
    public static final String CATEGORY_APPLICATION = "Application";
    public static final String ACTION_CLICK_NOTIFICATION = "Click Notification";
    private static final String TAG = "EventSender";
    /**
     * Last screen name this instance sent; it is null until the first sendScreen, so the first
     * screen is always sent.
     */
    private String screen;
    /**
     * Category put on every event hit from this instance; it stays "Unknown" unless setCategory
     * runs before the send.
     */
    private String category = "Unknown";

    /**
     * Returns a new object on each call, so callers share no screen or category state.
     */
    public static EventSender getInstance() {
        return new EventSender();
    }

    public void sendScreenPasswordCreation() {
        sendScreen(SCREEN_PASSWORD_CREATION);
    }

    public void sendScreenAppList() {
        sendScreen(SCREEN_APP_LIST);
    }

    public void sendScreenLaunchProtectedApp() {
        sendScreen(SCREEN_LAUNCH_PROTECTED_APP);
    }

    public void sendScreenAppwall() {
        sendScreen(SCREEN_APPWALL);
    }

    /**
     * Returns this so the category can be chained ahead of a send, for example
     * getInstance().setCategory(CATEGORY_LOCK_SCREEN).sendEvent(ACTION_CLICK_NOTIFICATION).
     */
    public EventSender setCategory(String category) {
        this.category = category;
        return this;
    }

    public EventSender sendScreen(String screenName) {
        // The check compares references, so passing the same constant, such as SCREEN_APP_LIST,
        // twice to one instance sends nothing the second time.
        if (screenName != screen) {
            Log.d(TAG, "send screen: " + screenName);
            this.screen = screenName;
            // The screen name goes on the tracker first because the app-view hit built next
            // carries no name of its own and takes the tracker's current screen.
            AppLockApplication.get().getTracker().setScreenName(screenName);
            AppLockApplication.get().getTracker().send(new HitBuilders.AppViewBuilder().build());
        }
        return this;
    }

    public void sendShowAdvEvent(String adsName) {
        sendGoogleEventWithLabel(EVENT_SHOWADV, adsName);
    }

    public void sendClickAdvEvent(String adsName) {
        sendGoogleEventWithLabel(EVENT_CLICK_ADV, adsName);
    }

    public void sendClickAdvAppwallEvent(String adsName) {
        sendGoogleEventWithLabel(EVENT_CLICK_ADV_APPWALL, adsName);
    }

    /**
     * Sends the event with a null label.
     */
    public void sendEvent(String event) {
        sendGoogleEventWithLabel(event, null);
    }

    private void sendEmptyParamsEvent(String event) {
        Log.v(TAG, "send event: " + event);
        AppLockApplication.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event)
                .build());
    }

    public void sendGoogleEventWithLabel(String event, String label) {
        Log.v(TAG, "send event: " + event + "; label: " + label);
        AppLockApplication.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event)
                .setLabel(label)
                .build());
    }

    private void sendGoogleEventWithLabelValue(String event, String label, long value) {
        Log.v(TAG, "send event: " + event + "; label: " + label + "; value: " + String.valueOf(value));
        AppLockApplication.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(event)
                .setLabel(label)
                .setValue(value)
                .build());
    }

}
