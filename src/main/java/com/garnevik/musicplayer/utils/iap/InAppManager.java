/*
 * Sells fixed token packs through IabHelper and credits the buyer's balance once a purchase comes
 * back paid. The constructor starts the helper's setup and passes its result to the
 * FeedBackListener. querySKU asks the helper for the prices of every TOKENS product id and writes
 * them onto the enum constants, so every user of TOKENS shares those prices. purchase launches the
 * store flow and, on success for the same product id, adds the pack's tokens through
 * ResourceManager. destroy disposes the helper and drops both references, so it is the last call.
 */
package com.garnevik.musicplayer.utils.iap;

import android.app.Activity;
import android.content.Context;

import com.garnevik.musicplayer.utils.CallbackListener;
import com.garnevik.musicplayer.utils.ResourceManager;
import com.garnevik.musicplayer.utils.billing.FeedBackResult;
import com.garnevik.musicplayer.utils.billing.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sells the token packs through the billing helper and credits the tokens of a paid purchase.
 */
public class InAppManager {
    /**
     * Request code passed to launchPurchaseFlow for every pack.
     */
    private static final int PURCHASE_REQUEST = 10001;

    /**
     * The token packs on sale; name is the store's product id, price is filled by querySKU.
     */
    public enum TOKENS {
        TOKENS_100("tokens_100", 100),
        TOKENS_500("tokens_500", 500),
        TOKENS_1200("tokens_1200", 1200);

        public final String name;
        public final int token;
        /**
         * Not final: querySKU overwrites it on the shared enum constant, and it stays null until a
         * query returns a price for this pack.
         */
        public String price;

        TOKENS(String name, int token) {
            this.name = name;
            this.token = token;
        }

        /**
         * The pack with this product id, or null.
         */
        public static TOKENS fromName(String name) {
            // Linear search over the packs by product id; an unknown id, or null, falls through to
            // null.
            for (TOKENS pack : values()) {
                if (pack.name.equals(name)) {
                    return pack;
                }
            }
            return null;
        }
    }

    public interface FeedBackListener {
        void onUiUpdate(FeedBackResult rs);
    }

    public interface SkuQueryListener {
        void onRequestComplete(List<TOKENS> tokens);
    }

    private IabHelper mHelper;
    private FeedBackListener mFeedBackListener;

    public InAppManager(Context context, FeedBackListener feedBackListener) {
        mFeedBackListener = feedBackListener;
        mHelper = new IabHelper();
        // The listener field is read when the callback runs, not when setup starts, so a listener
        // set through initFeedBackListener before then gets the result.
        mHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(FeedBackResult result) {
                if (mFeedBackListener != null) {
                    mFeedBackListener.onUiUpdate(result);
                }
            }
        });
    }

    public void initFeedBackListener(FeedBackListener feedBackListener) {
        mFeedBackListener = feedBackListener;
    }

    public IabHelper getHelper() {
        return mHelper;
    }

    /**
     * Lists the packs the store prices, in the order of TOKENS.
     */
    public void querySKU(SkuQueryListener listener) {
        List<String> skus = new ArrayList<>();
        for (TOKENS pack : TOKENS.values()) {
            skus.add(pack.name);
        }
        // Packs missing from the returned map are left out of the list; e.g. a map holding only
        // tokens_500 yields a one-element list.
        Map<String, String> prices = mHelper.querySkuDetails(skus);
        List<TOKENS> tokens = new ArrayList<>();
        for (TOKENS pack : TOKENS.values()) {
            if (prices.containsKey(pack.name)) {
                pack.price = prices.get(pack.name);
                tokens.add(pack);
            }
        }
        if (listener != null) {
            listener.onRequestComplete(tokens);
        }
    }

    /**
     * A paid purchase adds the pack's tokens to the balance; the callback gets the outcome either
     * way.
     */
    public void purchase(final Activity activity, final TOKENS pack, final CallbackListener callback) {
        mHelper.launchPurchaseFlow(activity, pack.name, PURCHASE_REQUEST, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(FeedBackResult result, String sku) {
                // Tokens are added only when the result succeeded and the returned product id is
                // this pack's.
                if (result.isSuccess() && pack.name.equals(sku)) {
                    ResourceManager.getInstance().addTokens(activity, pack.token);
                }
                if (callback != null) {
                    callback.feedbackRs(result);
                }
            }
        });
    }

    public void destroy(Context context) {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
        mFeedBackListener = null;
    }
}
