/*
 * Bridges Google Play Billing to a Unity scene object: every result goes by
 * UnityPlayer.UnitySendMessage to the object named by UnityListenerObjName, either as a raw string
 * or as a JSON payload with code and msg. Creating an instance builds the one static BillingClient
 * and connects it; on success it reports OnInitSucceed and then queries unconsumed in-app
 * purchases. Detail lookups and single purchases use the ProductDetails API when the client
 * reports that feature, and the older SkuDetails API otherwise. A purchase first fetches fresh
 * details and then launches the billing flow, and the outcome arrives later in
 * GooglePurchasesUpdatedListener. Consume reports each token separately through OnConsumeResult.
 */
package com.zallarix.unity.googleplay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleIAPForUnity {

    public static String LOG_TAG = "GoogleIAP";


    /**
     * Name of the Unity GameObject that receives every message. It is public and static, so
     * changing it redirects all later callbacks, including those sent from
     * GooglePurchasesUpdatedListener.
     */
    public static String UnityListenerObjName = "GooglePlayIAPListener";
    /**
     * Sends a log line to the Unity method OnLog with a fixed prefix; all diagnostics in this
     * class go through here rather than through Android logging.
     */
    public static void UnityLog(String msg) {
        UnityPlayer.UnitySendMessage(UnityListenerObjName,"OnLog",  "GooglePlay Android SDK: " + msg);
    }

    /**
     * Shortcut that reports a code and a message to the Unity method OnResultCallback.
     */
    public static void SendMsg(int code, String msg){
        Send2Unity("OnResultCallback", code, msg);
    }

    /**
     * Wraps the code and message as JSON, for example code 4 with "find sku failed" gives a
     * payload holding code 4 and msg "find sku failed". If a put throws, the error is logged and
     * whatever fields were already added are still sent, so Unity always gets a message; a null
     * msg leaves that key out.
     */
    public static void Send2Unity(String callFuncName, int code, String msg){
        JSONObject tmpPayload = new JSONObject();
        try {
            tmpPayload.put("code", code);
            tmpPayload.put("msg", msg);
        }catch (Exception e){
            UnityLog(e.toString());
        }

        UnityPlayer.UnitySendMessage(UnityListenerObjName,callFuncName, tmpPayload.toString());
    }

    /**
     * Overload that forwards msg unchanged, used where the payload is already JSON or a plain flag
     * string.
     */
    public static void Send2Unity(String callFuncName, String msg){
        UnityPlayer.UnitySendMessage(UnityListenerObjName,callFuncName, msg);
    }

    /**
     * Static, so all instances share one client: creating a second instance replaces it, and
     * Destory on any instance clears it for all of them. Every entry point goes through
     * checkClientReady before using it.
     */
    private static BillingClient billingClient;

    /**
     * Per-instance guard so that only one purchase query runs at a time. QueryAll and Query set
     * it, and queryConsumption clears it when it finishes or bails out; calls made while it is set
     * are dropped, not queued.
     */
    private boolean isQueryIng = false;
    /**
     * Code sent with OnOpenSdk just before a purchase starts, so Unity can tell that message apart
     * from result codes.
     */
    private static final int KEY_OPENSDK = 10000;

    /**
     * Factory called from Unity; it returns a new instance whose constructor immediately starts
     * billing setup.
     */
    public static GoogleIAPForUnity New(String publicKey){
        return new GoogleIAPForUnity();
    }

    /**
     * Connection is asynchronous, so the instance exists before the client is ready, and calls
     * made right away fail checkClientReady.
     */
    GoogleIAPForUnity(){
        InitSDK();
    }

    /**
     * Builds the client on the application context of Unity's current activity, so
     * UnityPlayer.currentActivity must be set when this runs. Pending one-time purchases are
     * enabled, and every purchase update goes to a new GooglePurchasesUpdatedListener.
     */
    private void InitSDK() {
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity.getApplicationContext())
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(new GooglePurchasesUpdatedListener()).build();

        startConnection();
    }

    /**
     * Connects the shared client. The null check makes a reconnect that runs after Destory stop
     * quietly instead of failing.
     */
    private void startConnection() {
        if (billingClient == null) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UnityLog("billing init success");
                    // 初始化成功，查询订单
                    Send2Unity("OnInitSucceed", "Init Succeed");

                    // OnInitSucceed is sent before QueryAll, so Unity hears about readiness before
                    // any OnQueryCallback from this startup query.
                    if (checkClientReady()) {
                        QueryAll();
                    }
                } else {
                    // Setup failures are not retried here; Unity gets OnInitError with the billing
                    // response code and debug message.
                    int code = billingResult.getResponseCode();
                    UnityLog("billing init error, code: " + code + ", msg: " + billingResult.getDebugMessage());
                    Send2Unity("OnInitError", code, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UnityLog("onBillingServiceDisconnected");

                // Reconnects at once on every disconnect; once Destory has cleared the client, the
                // null check in startConnection ends this loop.
                startConnection();

            }
        });
    }

    /**
     * Ends the connection if it is up and drops the shared client. Afterwards every call fails
     * checkClientReady until a new instance is created, since nothing here rebuilds the client.
     */
    public void Destory(){
        if ( billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
            UnityLog("Destory the instance，please try to initialize again!");
        }
    }

    /**
     * Queries all unconsumed in-app purchases and returns silently if a query is already running;
     * the result arrives later as OnQueryCallback or OnQueryError.
     */
    public void QueryAll(){

        if ( isQueryIng ) {
            return ;
        }

        isQueryIng = true;
        queryConsumption(null);
    }

    /**
     * Same as QueryAll, but keeps only purchases that contain at least one of the given product
     * ids.
     */
    public void Query(String[] productID ){
        if ( isQueryIng ) {
            return ;
        }

        isQueryIng = true;
        queryConsumption(productID);
    }

    /**
     * Public, so it can also be called directly, bypassing the isQueryIng check; it still clears
     * the flag when it finishes.
     */
    public void queryConsumption(final String[] productIds) {
        if (!checkClientReady()) {
            // Clears the guard before returning so that a failed readiness check does not block
            // later queries.
            isQueryIng = false;
            return;
        }

        // Only in-app one-time products are queried, so subscriptions never appear in the result.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            UnityLog("query unconsumed purchases success, size: " + purchases.size());

                            JSONArray jsonArray = new JSONArray();
                            for (final Purchase purchase : purchases) {
                                // With a filter, a purchase is kept when any of its products
                                // matches any requested id; for example filter [a] keeps a
                                // purchase for products [a, b].
                                if (productIds != null && !checkProductContain(productIds, purchase.getProducts())) {
                                    continue;
                                }
                                // A purchase that fails to convert is logged with its full
                                // contents and skipped, so the list sent can be shorter than the
                                // size logged above.
                                JSONObject jsonObject = JsonBeanHelper.parsePurchaseToJson(purchase, new JsonBeanHelper.Callback() {
                                    @Override
                                    public void onParseError(Exception e) {
                                        UnityLog(String.format("parsePurchaseToJson error, msg: %s\n%s", e.getMessage(), purchase.toString()));
                                    }
                                });
                                if (jsonObject != null) {
                                    jsonArray.put(jsonObject);
                                }
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("list", jsonArray);
                            } catch (Exception e) {
                                UnityLog(String.format("QueryListener.OnQueryCallback: msg= %s", e.getMessage()));
                            }

                            // Unity receives an object whose "list" holds the converted purchases,
                            // empty when nothing matched or nothing is unconsumed.
                            Send2Unity("OnQueryCallback", jsonObject.toString());
                        } else {
                            int code = billingResult.getResponseCode();
                            String errorMsg = billingResult.getDebugMessage();
                            UnityLog(String.format("QueryListener.onError: code=%s, msg=%s", code, errorMsg));
                            Send2Unity("OnQueryError",  code, errorMsg);
                        }
                        // Cleared for both outcomes and only inside the callback, so the guard
                        // covers the whole asynchronous round trip.
                        isQueryIng = false;
                    }
                });
    }

    /**
     * Chooses the ProductDetails or SkuDetails path from the feature check. Both report through
     * OnGetDetailsSucceed or OnGetDetailsError, with success shaped as an object whose "list"
     * holds items built by JsonBeanHelper.
     */
    public void GetDetails(final String[] productIds) {
        if (!checkClientReady()) {
            return ;
        }
        if( checkSupportedProductDetail()){
            GetProductDetails( productIds);
        }else{
            GetSkuDetails( productIds);
        }
    }

    /**
     * Public, so callers can force the ProductDetails path without the feature check.
     */
    public void GetProductDetails(final String[] productIds) {
        if (!checkClientReady()) {
            return ;
        }
        UnityLog("GetProductDetails: " + Arrays.toString(productIds));
        queryProductDetails(productIds, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UnityLog("GetProductDetails success, size: " + productDetailsList.size());

                    // An OK result with an empty list sends nothing to Unity, while the SkuDetails
                    // path reports that case as OnGetDetailsError.
                    if (productDetailsList.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (final ProductDetails productDetails : productDetailsList) {

                            JSONObject item = JsonBeanHelper.parseProductDetailToJson(productDetails, new JsonBeanHelper.Callback() {
                                @Override
                                public void onParseError(Exception e) {
                                    UnityLog(String.format("parseProductDetailToJson error, msg: %s\n%s", e.getMessage(), productDetails.toString()));
                                }
                            });

                            if (item != null) {
                                jsonArray.put(item);
                            }
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("list", jsonArray);
                        } catch (Exception e) {
                            UnityLog(String.format("GetProductDetails put list error, msg: %s", e.getMessage()));
                        }
                        UnityLog("GetProductDetails.OnGetDetailsSucceed: " + jsonObject.toString());
                        Send2Unity("OnGetDetailsSucceed", jsonObject.toString());
                    }
                } else {
                    UnityLog("GetProductDetails.OnGetDetailsError, code: " + billingResult.getResponseCode() + ", msg: "+ billingResult.getDebugMessage());
                    Send2Unity("OnGetDetailsError", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * SkuDetails path, chosen when the client does not report PRODUCT_DETAILS support.
     */
    public void GetSkuDetails(final String[] skus) {
        if (!checkClientReady()) {
            return ;
        }
        UnityLog("GetSkuDetails: " + Arrays.toString(skus));
        querySkuDetails(skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // A null or empty list with an OK code falls through to OnGetDetailsError, which
                // then carries the OK code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    UnityLog("GetSkuDetails success, size: " + skuDetailsList.size());

                    if (skuDetailsList.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        for (final SkuDetails skuDetails : skuDetailsList) {
                            JSONObject item = JsonBeanHelper.parseSkuDetailToJson(skuDetails, new JsonBeanHelper.Callback() {
                                @Override
                                public void onParseError(Exception e) {
                                    UnityLog(String.format("parseSkuDetailToJson error, msg: %s\n%s", e.getMessage(), skuDetails.toString()));
                                }
                            });
                            if (item != null) {
                                jsonArray.put(item);
                            }
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("list", jsonArray);
                        } catch (Exception e) {
                            UnityLog(String.format("GetSkuDetails put list error, msg: %s", e.getMessage()));
                        }
                        UnityLog("GetSkuDetails.OnGetDetailsSucceed: " + jsonObject.toString());
                        Send2Unity("OnGetDetailsSucceed", jsonObject.toString());
                    }
                } else {
                    UnityLog("GetSkuDetails.OnGetDetailsError, code: " + billingResult.getResponseCode() + ", msg: "+ billingResult.getDebugMessage());
                    Send2Unity("OnGetDetailsError", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Pairs the arrays by index, so token i is consumed for product i; the loop runs over
     * productIDs, so both arrays must be the same length. Null or empty tokens are only logged,
     * and Unity hears nothing.
     */
    public void Consume(final String[] productIDs, String[] purchaseTokens) {
        if (purchaseTokens == null || purchaseTokens.length == 0) {
            UnityLog("Consume, token is empty");
            return;
        }
        for (int i = 0; i < productIDs.length; i++) {
            UnityLog("consumeOne productId: " + productIDs[i] + " tokens: " + purchaseTokens[i]);
            consumeOne(productIDs[i], purchaseTokens[i]);
        }
    }

    /**
     * Consumes one purchase token, which lets that in-app product be bought again. If the client
     * is not ready, Unity gets OnConsumeError with code 6; an empty token is only logged.
     */
    public void consumeOne(final String productID, final String purchaseToken) {


        if (!checkClientReady()) {
            Send2Unity("OnConsumeError", BillingClient.BillingResponseCode.ERROR,"instantiate billingClient failed!");
            return;
        }
        if (purchaseToken == null || purchaseToken.length() == 0) {
            UnityLog("consumeOne, token cannot be null");
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToKen) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UnityLog("ConsumeAsync success: " + productID);
                    // Reports the token captured from the call rather than the one passed to this
                    // callback; productID appears only in the log lines.
                    getConsumeResult(purchaseToken, "succeed");
                }else{
                    UnityLog("ConsumeAsync failed: " + productID + " errMsg: " + billingResult.getDebugMessage());
                    getConsumeResult(purchaseToken, "failed");
                }
            }
        });
    }

    /**
     * Builds an object whose key is the result word, holding an array with one token entry; for
     * example a success for token "abc" gives "succeed" mapped to [{"token":"abc"}], and a failure
     * puts the same array under "failed".
     */
    private void getConsumeResult(final String token, final String result) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
        } catch (Exception e) {
            UnityLog("onFinished Json put error: " + e.getMessage());
        }
        jsonArray.put(jsonObject);

        JSONObject tmpPayload = new JSONObject();
        try {
            tmpPayload.put(result, jsonArray);
        } catch (Exception e) {
            UnityLog("onFinished jsonArray put error: " + e.getMessage());
        }

        Send2Unity("OnConsumeResult", tmpPayload.toString());
    }

    public void BuyOne(final String productId, final String obfuscatedAccountId ) {
        if (!checkClientReady()) {
            return ;
        }

        Send2Unity("OnOpenSdk", KEY_OPENSDK, "OnOpenSdk");

        UnityLog("BuyOne productId: " + productId);
        if (checkSupportedProductDetail()) {
            queryBuyProducts(new String[]{productId}, obfuscatedAccountId, true);
        } else {
            queryBuySku(productId, obfuscatedAccountId);
        }
    }

    /**
     * Always takes the ProductDetails path, with no fallback to SkuDetails; isOneByOne chooses one
     * billing flow per product or a single flow for all of them.
     */
    public void BuyMulti(final String[] productIds, final String obfuscatedAccountId, boolean isOneByOne) {
        if (!checkClientReady()) {
            return ;
        }

        Send2Unity("OnOpenSdk", KEY_OPENSDK, "OnOpenSdk");

        UnityLog("BuyMulti productIds: " + Arrays.toString(productIds));

        queryBuyProducts(productIds, obfuscatedAccountId, isOneByOne);
    }

    /**
     * Fetches fresh details because launching a billing flow needs ProductDetails objects, not
     * just ids.
     */
    private void queryBuyProducts(final String[] productIds, final String obfuscatedAccountId, final boolean isOneByOne) {
        if (!checkClientReady()) {
            return;
        }
        UnityLog("queryBuyProducts: " + Arrays.toString(productIds));

        queryProductDetails(productIds, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UnityLog("queryBuyProducts success, size: " + productDetailsList.size());
                    List<ProductDetails> list = new ArrayList<>();
                    for (ProductDetails productDetails : productDetailsList) {
                        // Keeps only details whose id was requested, dropping any extra entries in
                        // the response.
                        if (checkProductContain(productIds, productDetails.getProductId())) {
                            list.add(productDetails);
                        }
                    }
                    if (list.size() > 0) {
                        // For ids [a, b], one-by-one launches two flows in turn, each with one
                        // product; otherwise a single flow gets both entries.
                        if (isOneByOne) {
                            for (ProductDetails productDetails : list) {
                                buyProductLogic(Collections.singletonList(productDetails), obfuscatedAccountId);
                            }
                        } else {
                            buyProductLogic(list, obfuscatedAccountId);
                        }
                    } else {
                        // Sent when none of the requested ids came back in the details.
                        Send2Unity("OnBuyError", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "find productId failed");
                        UnityLog("find productId failed");
                    }
                } else {
                    // A failed detail query is only logged, and Unity gets no OnBuyError here even
                    // though OnOpenSdk was already sent.
                    UnityLog("queryBuyProducts failed, code: " + billingResult.getResponseCode() + ", msg: "+ billingResult.getDebugMessage());
                }
            }
        });
    }


    /**
     * SkuDetails version for a single product; the first entry whose sku equals the requested one
     * is bought.
     */
    private void queryBuySku(final String sku, final String obfuscatedAccountId) {
        if (!checkClientReady()) {
            return;
        }
        UnityLog("queryBuySku: " + sku);

        querySkuDetails(new String[]{sku}, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    UnityLog("queryBuySku success, size: " + skuDetailsList.size());
                    SkuDetails skuDetails = null;
                    for (SkuDetails item : skuDetailsList) {
                        if (sku.equals(item.getSku())) {
                            skuDetails = item;
                            break;
                        }
                    }
                    if ( null == skuDetails ) {
                        Send2Unity("OnBuyError", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "find sku failed");
                        UnityLog("find productId failed");
                        return;
                    }
                    buySkuLogic(skuDetails, obfuscatedAccountId);
                } else {
                    UnityLog("queryBuySku failed, code: " + billingResult.getResponseCode() + ", msg: "+ billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Builds one ProductDetailsParams per entry with no offer token set, and collects the ids only
     * for logging.
     */
    private void buyProductLogic(List<ProductDetails> productDetailsList, String obfuscatedAccountId) {
        if (!checkClientReady()) {
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        int count = productDetailsList.size();
        String[] sku = new String[count];
        for (int i = 0; i < count; i++) {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetailsList.get(i))
                    .build());
            sku[i] = productDetailsList.get(i).getProductId();
        }

        UnityLog("queryBuy, " + Arrays.toString(sku));

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);

        if (!TextUtils.isEmpty(obfuscatedAccountId)) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }

        // Needs a live activity. The returned code only tells whether the flow launched; the
        // purchase outcome arrives through GooglePurchasesUpdatedListener, and a launch failure is
        // only logged.
        BillingResult billingResult = billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParamsBuilder.build());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            UnityLog("queryBuy success: " + Arrays.toString(sku));
        } else {
            UnityLog("queryBuy failed: " + Arrays.toString(sku));
        }
    }

    /**
     * Same launch for the SkuDetails API, using UnityPlayer.currentActivity; it reports nothing to
     * Unity beyond log lines.
     */
    private void buySkuLogic(SkuDetails skuDetails, String obfuscatedAccountId) {
        if (!checkClientReady()) {
            return;
        }
        UnityLog("queryBuy, " + skuDetails.getSku());

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);

        if (!TextUtils.isEmpty(obfuscatedAccountId)) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId);
        }

        BillingResult billingResult = billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParamsBuilder.build());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            UnityLog("queryBuy success: " + skuDetails.getSku());
        } else {
            UnityLog("queryBuy failed: " + skuDetails.getSku());
        }
    }

    /**
     * Builds one INAPP product entry per id. A null or empty id array or a null listener is logged
     * and the listener is never called, so callers get no response at all.
     */
    private void queryProductDetails(String[] productIds, ProductDetailsResponseListener listener) {
        if (!checkClientReady()) {
            return;
        }
        if (productIds == null || productIds.length == 0 || listener == null) {
            UnityLog("queryProductDetails params error");
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String item : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * SkuDetails version; the same empty-input rule holds, and the listener is never called in
     * that case.
     */
    private void querySkuDetails(String[] skus, SkuDetailsResponseListener listener) {
        if (!checkClientReady()) {
            return;
        }
        if (skus == null || skus.length == 0 || listener == null) {
            UnityLog("querySkuDetails params error");
            return;
        }
        List<String> skuList = Arrays.asList(skus);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * False when the feature is missing and also when the client is not ready. In that case
     * callers take the SkuDetails path, which then stops at its own readiness check.
     */
    public boolean checkSupportedProductDetail() {
        if (!checkClientReady()) {
            return false;
        }
        boolean isSupported = billingClient.isFeatureSupported( BillingClient.FeatureType.PRODUCT_DETAILS ).getResponseCode() == BillingClient.BillingResponseCode.OK;
        UnityLog("checkSupportedProductDetail: " + isSupported);
        return isSupported;
    }

    /**
     * True only when the client exists and is connected. Each failure logs, so one call can log
     * this several times as nested methods check again.
     */
    private boolean checkClientReady() {
        boolean ready = billingClient != null && billingClient.isReady();
        if (!ready) {
            UnityLog("instantiate billingClient failed!");
        }
        return ready;
    }

    /**
     * Exact, case-sensitive match of one id against the requested ids.
     */
    private boolean checkProductContain(String[] productIds, String productId) {
        for (String productid : productIds) {
            if (productId.equals(productid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any requested id is among the purchase's products; an empty productIds array
     * always gives false.
     */
    private boolean checkProductContain(String[] productIds, List<String> product) {
        for (String productid : productIds) {
            if (product.contains(productid)) {
                return true;
            }
        }
        return false;
    }



}
