/*
 * Receives every purchase update from the billing client that GoogleIAPForUnity builds and
 * forwards it to Unity through GoogleIAPForUnity's static senders. Each purchase in a successful
 * update becomes its own OnBuySucceed message, a user cancel becomes OnBuyCanceled, and any other
 * result becomes OnBuyError with the response code and debug message.
 */
package com.zallarix.unity.googleplay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GooglePurchasesUpdatedListener implements PurchasesUpdatedListener {
    public static String LOG_TAG = "GoogleIAP";
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // An OK code with a null or empty purchase list is not treated as success; it goes to
        // OnBuyError, carrying the OK code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            GoogleIAPForUnity.UnityLog("onPurchasesUpdated, purchaseList size: " + purchases.size());
            for (Purchase purchase : purchases) {
                GoogleIAPForUnity.UnityLog("onPurchasesUpdated, item: " + Arrays.toString(purchase.getProducts().toArray()));
                // No error callback is passed; if conversion returns null, an empty JSON object is
                // sent instead, so Unity still gets one OnBuySucceed per purchase.
                JSONObject jsonObject = JsonBeanHelper.parsePurchaseToJson(purchase, null);
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                GoogleIAPForUnity.Send2Unity("OnBuySucceed", jsonObject.toString());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            GoogleIAPForUnity.Send2Unity("OnBuyCanceled", "true");
            GoogleIAPForUnity.UnityLog("onPurchasesUpdated, user canceled buy, code: " + billingResult.getResponseCode() + ", message:"+ billingResult.getDebugMessage());
        } else {
            GoogleIAPForUnity.Send2Unity("OnBuyError", billingResult.getResponseCode(), billingResult.getDebugMessage());
            GoogleIAPForUnity.UnityLog("onPurchasesUpdated, buyError, code: " + billingResult.getResponseCode() + ", message:"+ billingResult.getDebugMessage());
        }
    }
}
