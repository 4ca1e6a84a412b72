/*
 * Tests the buy-now activity by binding a PlayBillingService binder for Play's billing bind
 * intent. Each test launches the activity with a type extra and waits for the "buy_now" purchase
 * dialog. It then presses a dialog button and checks the pro flag, the "activated" dialog, the
 * drawer items and the purchase event saved in the "events" preferences. bindBilling must run
 * before start, because the activity binds billing as it comes up.
 */
package com.telsavan.applocker.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.ui.dialogs.DialogPurchase;
import com.telsavan.applocker.ui.view.sidebar.DrawerItem;
import com.telsavan.applocker.ui.view.sidebar.DrawerUtils;

import ixvirix.tracksdk.events.InAppPurchaseEvent;
import ixvirix.tracksdk.util.SerializerToString;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.PlayBillingService;

@RunWith(RobolectricTestRunner.class)
public class BillingBuyNowTest {

    /** Google Play's billing service of an account that owns the app's product. */
    static class OwnedPurchaseBillingService extends PlayBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            // Adds one JSON purchase of droid_applocker_vip to the base purchase list; its
            // purchaseTime of 1000 and token "token-1" later show up in the purchase event's URL.
            Bundle bundle = super.getPurchases(apiVersion, packageName, type, token);
            try {
                bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(new JSONObject()
                        .put("productId", "droid_applocker_vip").put("orderId", "order-1")
                        .put("purchaseToken", "token-1").put("purchaseTime", 1000L).toString());
            } catch (Exception e) {
                // JSONObject.put declares a checked JSONException that this override cannot throw,
                // so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // The buy bundle holds only a response code and no buy intent.
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 7); // item already owned
            return bundle;
        }
    }

    /** Binds the billing service as Google Play does on a phone. */
    private static void bindBilling(IBinder service) {
        // Robolectric hands this binder to any bindService call whose intent has the billing
        // action and package, as Play does on a device.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PACKAGE),
                new ComponentName(PlayBillingService.PACKAGE, "InAppBillingService"), service);
    }

    /** Starts the activity as MainActivity (drawer) or LockViewController (after unlock) do. */
    private static BuyNowDialogActivity start(BuyNowDialogActivity.Type type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyNowDialogActivity.class);
        // Only AFTER_UNLOCK adds FLAG_ACTIVITY_NEW_TASK, matching a launch from outside an
        // activity.
        if (type == BuyNowDialogActivity.Type.AFTER_UNLOCK) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null type leaves out the "tp" extra entirely; closesWithoutPurchase relies on this to
        // see the activity close at once.
        if (type != null) {
            intent.putExtra("tp", type);
        }
        ActivityController<BuyNowDialogActivity> controller =
                Robolectric.buildActivity(BuyNowDialogActivity.class, intent).setup();
        // The billing library restores purchases on a background thread, then reports on the main one.
        for (int i = 0; i < 100 && !controller.get().isFinishing()
                && controller.get().getSupportFragmentManager().findFragmentByTag("buy_now") == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return controller.get();
    }

    private static AlertDialog priceDialog(BuyNowDialogActivity activity) {
        DialogPurchase fragment = (DialogPurchase) activity.getSupportFragmentManager()
                .findFragmentByTag("buy_now");
        return (AlertDialog) fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles after the click so work the button handler posted has run before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** Job: the drawer's No Ads opens the price dialog; Buy now with billing as it is ends unpaid. */
    @Test
    public void fromSidebarShowsPriceAndBuyNowEndsUnpaid() throws Exception {
        bindBilling(new PlayBillingService());
        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.FROM_SIDEBAR);
        AlertDialog dialog = priceDialog(activity);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The price text ends with the currency and amount; the whole message is passed as the
        // assertion text so a failure shows it.
        assertTrue(message, message.endsWith(" USD 1.99"));

        // With the base service, Buy now closes the activity and the app stays non-pro.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(AppLockApplication.get().isProVersion());
    }

    /** A purchase billing reports sets pro, says so, hides No Ads and sends the purchase event. */
    @Test
    public void reportedPurchaseAfterUnlockSetsPro() throws Exception {
        bindBilling(new OwnedPurchaseBillingService());
        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.AFTER_UNLOCK);
        // The owned purchase arrives through getPurchases, so pressing Buy now ends with pro set.
        click(priceDialog(activity), DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppLockApplication.get().isProVersion());
        DialogFragment activated = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("activated");
        assertTrue(activated.getDialog().isShowing());
        // The "activated" dialog keeps the activity open until it is confirmed.
        assertFalse(activity.isFinishing());
        // Once pro, the rebuilt drawer list has no No Ads row.
        for (DrawerItem item : DrawerUtils.fillNavigationList(activity, null)) {
            assertFalse(item.getItemId() == DrawerUtils.DRAWER_ITEM_VIEW_ID_NO_ADS);
        }

        // DaggersTracker stores the event from its own thread.
        List<String> purchases = new ArrayList<String>();
        // Polls up to 100 times at 50 ms. Each pass rereads the "eventscollection" string; an
        // empty string means nothing is stored yet. Otherwise the string is deserialized as an
        // iterable and every InAppPurchaseEvent URL is kept.
        for (int i = 0; i < 100 && purchases.isEmpty(); i++) {
            Thread.sleep(50);
            String saved = activity.getSharedPreferences("events", 0).getString("eventscollection", "");
            for (Object event : saved.isEmpty() ? new ArrayList<Object>()
                    : (Iterable<?>) SerializerToString.deserialize(saved)) {
                if (event instanceof InAppPurchaseEvent) {
                    purchases.add(((InAppPurchaseEvent) event).getParamsUrl());
                }
            }
        }
        // Exactly one purchase event is stored for the one reported purchase.
        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0), purchases.get(0).contains("&eventDate=1000&purchaseToken=token-1&"));

        // Confirming the "activated" dialog is what closes the activity.
        click((AlertDialog) activated.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Launches that end without a purchase: no type closes at once; Not now closes. */
    @Test
    public void closesWithoutPurchase() throws Exception {
        bindBilling(new PlayBillingService());
        // Without a type the activity finishes during setup, so the wait loop stops on its first
        // check.
        assertTrue(start(null).isFinishing());

        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.FROM_SIDEBAR);
        // The negative button (Not now) closes the activity without buying.
        click(priceDialog(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(AppLockApplication.get().isProVersion());
    }
}
