/*
 * Sells the VIP in-app product: on creation it reads the launch Type from the intent and starts a
 * BillingProcessor, and once billing is ready it looks up the product's price and shows a buy
 * dialog. Choosing buy switches the state to PURCHASE and starts the Play purchase flow. Its
 * result comes back through onActivityResult into the billing handler, which marks the app as pro
 * when the VIP product was bought. The state field, shared by the dialog callbacks and the billing
 * handler, decides whether initialization shows the price or goes straight to buying. Billing
 * errors, a missing price listing, an unknown launch type and the dialogs' close paths all finish
 * the activity, and onDestroy releases the processor.
 */
package com.telsavan.applocker.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.telsavan.applocker.AppLockApplication;
import com.telsavan.applocker.R;
import com.telsavan.applocker.analytics.EventSender;
import com.telsavan.applocker.dialogs.ProActivatedDialogFragment;
import com.telsavan.applocker.ui.dialogs.DialogPurchase;
import com.telsavan.applocker.ui.materialdialog.MaterialDialog;

/**
 * Implements the purchase dialog's listener so DialogPurchase's buttons reach onBuyNow and
 * onClose, the same methods the pre-Lollipop dialog calls.
 */
public final class BuyNowDialogActivity extends ActionBarActivity implements
        DialogPurchase.OnDialogPurchaseListener {
    private static final String TAG = "BuyNowDialogActivity";
    private static final String DROID_APPLOCKER_VIP = "droid_applocker_vip";
    private static final String BUY_NOW_DIALOG = "buy_now";
    private static final String billingid = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * Intent extra holding a serialized Type for the entry point that opened this screen; its
     * label is attached to the analytics events below.
     */
    static public final String EXTRA_TYPE = "tp";
    private BillingProcessor bp;
    private Type launchType = Type.AFTER_UNLOCK;

    /**
     * Billing callbacks run only after the processor created in onCreate reports back, and they
     * read the current state to pick their branch.
     */
    BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {

            // Reported with the purchase time in milliseconds and the token before any check, so
            // it is sent for every purchased product in either state.
            AppLockApplication.get().getDaggersTracker().sendInAppPurchaseEvent(
                    details.purchaseTime.getTime(), details.purchaseToken, 0.7f);

            Log.v(TAG, "onProductPurchased");
            Log.v(TAG, "purchased: " + details.productId);
            // Only PURCHASE is handled; a purchase callback while the state is still POPUP only
            // logs.
            switch (state) {
                case PURCHASE:
                    if (DROID_APPLOCKER_VIP.equals(details.productId)) {
                        Log.v(TAG, "is vip");
                        setPurchased();
                    }
                    break;
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {
            Log.v(TAG, "onPurchaseHistoryRestored");
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            Log.v(TAG, "onBillingError");
            // The billing error code becomes the event label, and the screen then closes because
            // no price or purchase can follow.
            getEventSender().sendGoogleEventWithLabel("GP Initialisation false", String.valueOf(errorCode));
            finish();
        }

        @Override
        public void onBillingInitialized() {
            Log.v(TAG, "onBillingInitialized");
            // Owned purchases are refreshed before the lookup below so that a VIP item bought
            // earlier is found and activated instead of being bought again.
            bp.loadOwnedPurchasesFromGoogle();
            switch (state) {
                case PURCHASE:
                    TransactionDetails purchaseTransactionDetails =
                            bp.getPurchaseTransactionDetails(DROID_APPLOCKER_VIP);
                    if (purchaseTransactionDetails != null) {
                        Log.v(TAG, "purchased " + purchaseTransactionDetails.orderId);
                        setPurchased();
                        return;
                    }
                    bp.purchase(BuyNowDialogActivity.this, DROID_APPLOCKER_VIP);
                    break;
                case POPUP:
                    SkuDetails purchaseListingDetails = bp.getPurchaseListingDetails(DROID_APPLOCKER_VIP);
                    if (purchaseListingDetails != null) {
                        String currency = purchaseListingDetails.currency;
                        Double priceValue = purchaseListingDetails.priceValue;
                        // Builds the price text: currency "USD" with priceValue 2.99 gives "USD
                        // 2.99", which the dialog appends to its message.
                        String cost = currency + " " + priceValue;
                        Log.v(TAG, "cost: " + cost);
                        // Lollipop and later show the DialogPurchase fragment; older versions fall
                        // back to MaterialDialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final DialogPurchase buyNowDialog = DialogPurchase.newInstance(cost);
                            buyNowDialog.show(getSupportFragmentManager(), BUY_NOW_DIALOG);
                        } else {
                            showMaterialDialog(cost);
                        }

                        getEventSender().sendGoogleEventWithLabel("Popup Pro Show", launchType.getLabel());
                    } else {
                        // Without listing details there is no price to show, so the processor is
                        // released and the screen closes.
                        bp.release();
                        finish();
                    }
                    break;

            }
        }
    };

    /**
     * The buy button leads to onBuyNow and the dismiss button to onClose.
     */
    private void showMaterialDialog(String cost) {
        MaterialDialog materialDialog = new MaterialDialog(this);
        materialDialog.setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.pro_dialog_tittle))
                .setMessage(getString(R.string.pro_dialog_message) + cost)
                .setPositiveButton(getString(R.string.buy_now),
                        getResources().getColor(R.color.tc_btn_switch_mode),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBuyNow();
                            }
                        })
                .setNegativeButton(getString(R.string.btn_dialog_dismiss),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClose();
                            }
                        });
        // Any other dismissal, such as the back key, also closes the activity.
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onClose();
            }
        });
        materialDialog.show();
    }

    /**
     * режим работы
     */
    public enum State {
        /**
         * POPUP shows the price dialog when billing initializes; PURCHASE is set once the user
         * chooses to buy.
         */
        POPUP, PURCHASE
    }

    /**
     * Each constant supplies the label sent with this screen's analytics events; UNKNOWN makes
     * onResume close the activity.
     */
    public enum Type {
        AFTER_UNLOCK {
            @Override
            public String getLabel() {
                return "After Unlock";
            }
        },
        FROM_SIDEBAR {
            @Override
            public String getLabel() {
                return "From Sidebar";
            }
        }, UNKNOWN {
            @Override
            public String getLabel() {
                return "";
            }
        };

        public abstract String getLabel();
    }

    /**
     * Set to POPUP in onCreate and to PURCHASE in onBuyNow; read by onBillingInitialized and
     * onProductPurchased.
     */
    private State state;

    private void setLaunchType(Type launchType) {
        this.launchType = launchType;
    }

    private void setState(State state) {
        this.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setState(State.POPUP);
        Intent intent = getIntent();
        // A null intent or a missing extra maps to UNKNOWN, which onResume closes.
        Type type = intent == null ? null : (Type) intent.getSerializableExtra(EXTRA_TYPE);
        setLaunchType(type == null ? Type.UNKNOWN : type);
        // With no intent the processor is never created, which is why onDestroy checks bp for
        // null.
        if (intent != null) {
            bp = new BillingProcessor(this, billingid, billingHandler);
        }
    }

    /**
     * Logs the activation, sets the application-wide pro flag, and shows the confirmation through
     * the platform fragment manager rather than the support one.
     */
    private void setPurchased() {
        getEventSender().sendGoogleEventWithLabel("Pro version activated", launchType.getLabel());
        AppLockApplication.get().setIsProVersion(true);
        new ProActivatedDialogFragment().show(getFragmentManager(), "activated");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no known launch Type arrived with the intent.
        if (launchType == Type.UNKNOWN) {
            Log.v(TAG, "This launch type isn`t supported");
            finish();
        }

    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onBuyNow() {
        setState(State.PURCHASE);
        // purchase returns whether the flow could be started, and the click event is sent only in
        // that case.
        boolean purchase = bp.purchase(this, DROID_APPLOCKER_VIP);
        if (purchase) {
            getEventSender().sendGoogleEventWithLabel("Buy now click", launchType.getLabel());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult = " + requestCode + " resultCode = " + resultCode);
        // The processor consumes results of its own purchase requests and triggers
        // onProductPurchased; any other request goes to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            Log.v(TAG, "not handleActivityResult");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Builds a new sender on each call, so these events carry the default category.
     */
    private EventSender getEventSender() {
        return EventSender.getInstance();
    }
}
