/*
 * Robolectric tests for the Google Play billing bridge, which reports to Unity with messages of
 * the form "GooglePlayIAPListener.Method: payload" that these tests read back from the log tagged
 * Unity. One test checks that setup reports OnInitError with BILLING_UNAVAILABLE here and that
 * each later call reports that the client is not ready. Another feeds purchase updates into the
 * listener and checks the buy success, cancel and error messages. The third checks the JSON built
 * from product details, and that a parse failure returns null and reaches the error callback.
 */
package com.zallarix.unity.googleplay;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zallarix.pub.PubUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPForUnityTest {
    /**
     * Receiver prefix of every message sent toward Unity; a method name and ": " follow it.
     */
    private static final String TO = "GooglePlayIAPListener.";

    private static List<String> unity() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static JSONObject payload(String line) throws Exception {
        // Takes the JSON after the first ": "; for "GooglePlayIAPListener.OnBuyError:
        // {\"code\":0}" that is {"code":0}, since the prefix itself holds no ": ".
        return new JSONObject(line.substring(line.indexOf(": ") + 2));
    }

    @Test
    public void billingIsUnavailableHereSoEveryCallReportsItsError() throws Exception {
        Robolectric.buildActivity(PubUnityPlayerActivity.class).setup();
        GoogleIAPForUnity iap = GoogleIAPForUnity.New("public-key");
        // Drains the main looper so the setup outcome posted there reaches the log before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> lines = unity();
        // The init outcome is the last Unity message so far, and lines.size() marks where the
        // messages of the later calls begin.
        String init = lines.get(lines.size() - 1);
        assertTrue(init, init.startsWith(TO + "OnInitError: "));
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, payload(init).getInt("code"));

        // a failed readiness check clears the query guard, so the second query is not dropped
        iap.QueryAll();
        iap.Query(new String[]{"gem"});
        iap.GetDetails(new String[]{"gem"});
        iap.BuyOne("gem", "account");
        iap.Consume(new String[]{"gem"}, new String[0]);
        iap.consumeOne("gem", "token");
        String notReady = TO + "OnLog: GooglePlay Android SDK: instantiate billingClient failed!";
        // Six calls give seven messages: the two queries, GetDetails and BuyOne each log the
        // not-ready line, and the two consume calls add the empty-token log, one more not-ready
        // line and OnConsumeError with code 6.
        assertEquals(Arrays.asList(notReady, notReady, notReady, notReady,
                TO + "OnLog: GooglePlay Android SDK: Consume, token is empty", notReady,
                TO + "OnConsumeError: {\"code\":6,\"msg\":\"instantiate billingClient failed!\"}"),
                unity().subList(lines.size(), unity().size()));
    }

    @Test
    public void purchaseUpdatesBecomeBuyMessages() throws Exception {
        // Purchases built from raw JSON and a signature: the first names one product with quantity
        // 2 and an account id, and the second lists two products under productIds and has neither.
        Purchase one = new Purchase("{\"productId\":\"gem\",\"purchaseToken\":\"t1\",\"quantity\":2,"
                + "\"obfuscatedAccountId\":\"acc\"}", "sig");
        Purchase two = new Purchase("{\"productIds\":[\"gem\",\"coin\"],\"purchaseToken\":\"t2\"}", "sig2");
        GooglePurchasesUpdatedListener listener = new GooglePurchasesUpdatedListener();
        // OK with two purchases yields one OnBuySucceed message for each purchase.
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Arrays.asList(one, two));
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "canceled"), null);
        // OK without purchases is no success
        listener.onPurchasesUpdated(result(BillingResponseCode.OK, "nothing"), new ArrayList<>());

        List<String> sent = new ArrayList<>();
        for (String line : unity()) {
            // Log-only lines are dropped so just the callbacks remain: two successes, one cancel
            // and one error.
            if (!line.startsWith(TO + "OnLog")) {
                sent.add(line);
            }
        }
        assertEquals(4, sent.size());
        JSONObject first = payload(sent.get(0));
        assertTrue(sent.get(0).startsWith(TO + "OnBuySucceed: "));
        assertEquals("gem", first.getString("sku"));
        assertEquals("t1", first.getString("token"));
        assertEquals("acc", first.getString("order"));
        JSONObject receipt = new JSONObject(first.getString("receipt"));
        assertEquals("sig", receipt.getString("signture"));
        assertEquals(2, receipt.getInt("quantity"));
        // The receipt's data field carries the purchase's original JSON unchanged.
        assertEquals(one.getOriginalJson(), receipt.getString("data"));
        assertEquals("gpv3", receipt.getString("receipt_type"));

        JSONObject second = payload(sent.get(1));
        // With two products, sku is empty and the products array carries both; with no account id,
        // order is empty.
        assertEquals("", second.getString("sku"));
        assertEquals("[\"gem\",\"coin\"]", second.getJSONArray("products").toString());
        assertEquals("", second.getString("order"));

        assertEquals(TO + "OnBuyCanceled: true", sent.get(2));
        // OK with an empty list is reported as an error carrying code 0 and the debug message.
        assertEquals(TO + "OnBuyError: {\"code\":0,\"msg\":\"nothing\"}", sent.get(3));
    }

    @Test
    public void productDetailsKeepEveryKeyAndParseErrorsGiveNull() throws Exception {
        // ProductDetails is built from raw JSON through its declared String constructor, opened by
        // reflection.
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        JSONObject priced = JsonBeanHelper.parseProductDetailToJson(details.newInstance(
                "{\"productId\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"d\","
                        + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$0.99\","
                        + "\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}"), null);
        assertEquals("$0.99", priced.getString("price"));
        assertEquals("USD", priced.getString("price_currency_code"));
        // 990000 micros is the $0.99 price; all three price keys come from the one-time offer.
        assertEquals(990000L, priced.getLong("price_amount_micros"));

        JSONObject subscription = JsonBeanHelper.parseProductDetailToJson(details.newInstance(
                "{\"productId\":\"vip\",\"type\":\"subs\",\"title\":\"Vip\",\"description\":\"d\"}"), null);
        assertEquals("vip", subscription.getString("sku"));
        // A product with no one-time offer still gets every price key, as empty strings and 0
        // micros.
        assertEquals("", subscription.getString("price"));
        assertEquals("", subscription.getString("price_currency_code"));
        assertEquals(0L, subscription.getLong("price_amount_micros"));

        // A one-slot array lets the lambda record the exception it receives.
        Exception[] seen = new Exception[1];
        // A null purchase makes parsing throw NullPointerException, which is handed to the
        // callback while the method returns null.
        assertNull(JsonBeanHelper.parsePurchaseToJson(null, e -> seen[0] = e));
        assertSame(NullPointerException.class, seen[0].getClass());
    }

    private static BillingResult result(int code, String msg) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(msg).build();
    }
}
