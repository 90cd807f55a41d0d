package com.garnevik.musicplayer.utils.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the billing service: set-up, product prices and the purchase flow, whose result comes
 * back through handleActivityResult.
 */
public class IabHelper {
    private InAppBillingService mService;
    private int mRequestCode = -1;
    private OnPurchaseFinishedListener mPurchaseListener;

    public interface OnSetupFinishedListener {
        void onSetupFinished(FeedBackResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(FeedBackResult result, String sku);
    }

    /**
     * Answers on the main thread, after the caller has finished its own set-up.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        mService = new InAppBillingService();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSetupFinished(new FeedBackResult(FeedBackResult.OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * Price text per product; products the store does not know are left out.
     */
    public Map<String, String> querySkuDetails(List<String> skus) {
        Map<String, String> prices = new LinkedHashMap<>();
        if (mService != null) {
            for (String sku : skus) {
                String price = mService.getPrice(sku);
                if (price != null) {
                    prices.put(sku, price);
                }
            }
        }
        return prices;
    }

    /**
     * The store's purchase screen answers at once here; its result goes through
     * handleActivityResult like any other.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
        if (mService == null) {
            listener.onPurchaseFinished(new FeedBackResult(-1, "Billing is not set up."), sku);
            return;
        }
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        handleActivityResult(requestCode, Activity.RESULT_OK, mService.purchase(sku));
    }

    /**
     * Returns false for a result that is not this helper's own purchase request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRequestCode = -1;
        int response = data == null ? -1 : data.getIntExtra(InAppBillingService.RESPONSE_CODE, -1);
        String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || response != FeedBackResult.OK || purchaseData == null) {
            listener.onPurchaseFinished(new FeedBackResult(response == FeedBackResult.OK ? -1 : response,
                    "The purchase was not paid."), null);
            return true;
        }
        try {
            String sku = new JSONObject(purchaseData).getString("productId");
            listener.onPurchaseFinished(new FeedBackResult(FeedBackResult.OK, "Purchase successful."), sku);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new FeedBackResult(-1, "Unreadable purchase data."), null);
        }
        return true;
    }

    public void dispose() {
        mService = null;
        mPurchaseListener = null;
    }
}
