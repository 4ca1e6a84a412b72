package com.telsavan.applocker.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.ui.dialogs.DialogPurchase;
import com.telsavan.applocker.ui.view.sidebar.DrawerItem;
import com.telsavan.applocker.ui.view.sidebar.DrawerUtils;

import ixvirix.tracksdk.events.InAppPurchaseEvent;
import ixvirix.tracksdk.util.SerializerToString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingBuyNowTest {

    @After
    public void tearDown() {
        BillingProcessor.setTestPurchase(null);
    }

    /** Starts the activity as MainActivity (drawer) or LockViewController (after unlock) do. */
    private static BuyNowDialogActivity start(BuyNowDialogActivity.Type type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyNowDialogActivity.class);
        if (type == BuyNowDialogActivity.Type.AFTER_UNLOCK) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (type != null) {
            intent.putExtra("tp", type);
        }
        ActivityController<BuyNowDialogActivity> controller =
                Robolectric.buildActivity(BuyNowDialogActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private static AlertDialog priceDialog(BuyNowDialogActivity activity) {
        DialogPurchase fragment = (DialogPurchase) activity.getSupportFragmentManager()
                .findFragmentByTag("buy_now");
        return (AlertDialog) fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Job: the drawer's No Ads opens the price dialog; Buy now with billing as it is ends unpaid. */
    @Test
    public void fromSidebarShowsPriceAndBuyNowEndsUnpaid() {
        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.FROM_SIDEBAR);
        AlertDialog dialog = priceDialog(activity);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.endsWith(" USD 1.99"));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertFalse(AppLockApplication.get().isProVersion());
    }

    /** A purchase billing reports sets pro, says so, hides No Ads and sends the purchase event. */
    @Test
    public void reportedPurchaseAfterUnlockSetsPro() throws Exception {
        BillingProcessor.setTestPurchase(new TransactionDetails("droid_applocker_vip", "order-1",
                "token-1", new Date(1000L)));
        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.AFTER_UNLOCK);
        click(priceDialog(activity), DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppLockApplication.get().isProVersion());
        DialogFragment activated = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("activated");
        assertTrue(activated.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        for (DrawerItem item : DrawerUtils.fillNavigationList(activity, null)) {
            assertFalse(item.getItemId() == DrawerUtils.DRAWER_ITEM_VIEW_ID_NO_ADS);
        }

        // DaggersTracker stores the event from its own thread.
        List<String> purchases = new ArrayList<String>();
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
        assertEquals(1, purchases.size());
        assertTrue(purchases.get(0), purchases.get(0).contains("&eventDate=1000&purchaseToken=token-1&"));

        click((AlertDialog) activated.getDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Launches that end without a purchase: no type closes at once; Not now closes. */
    @Test
    public void closesWithoutPurchase() {
        assertTrue(start(null).isFinishing());

        BuyNowDialogActivity activity = start(BuyNowDialogActivity.Type.FROM_SIDEBAR);
        click(priceDialog(activity), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(AppLockApplication.get().isProVersion());
    }
}
