package com.android.vending.billing;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (stubs/) for the store's in-app billing service. It knows a small catalogue of its own
 * with prices, and answers every purchase as unpaid; only a test's own call to setPaysForTest makes
 * it pay.
 */
public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    private static boolean paysForTest;

    static {
        CATALOGUE.put("tokens_100", "$0.99");
        CATALOGUE.put("tokens_500", "$3.99");
        CATALOGUE.put("tokens_1200", "$7.99");
    }

    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    /**
     * The price text of a product, or null when the catalogue lacks it.
     */
    public String getPrice(String sku) {
        return CATALOGUE.get(sku);
    }

    /**
     * The result the store's purchase screen hands back: a response code and, when paid, the
     * purchase's JSON.
     */
    public Intent purchase(String sku) {
        Intent result = new Intent();
        if (!CATALOGUE.containsKey(sku)) {
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        } else if (!paysForTest) {
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        } else {
            result.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            result.putExtra(INAPP_PURCHASE_DATA, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\""
                    + UUID.randomUUID() + "\",\"purchaseState\":0}");
        }
        return result;
    }
}
