/*
 * Converts Play Billing objects (a Purchase, a ProductDetails or a SkuDetails) into JSONObjects
 * with fixed keys. Each static method builds its object inside one try block. Any exception is
 * printed, passed to the optional Callback, and turns the result into null, so callers must check
 * for null. ProductDetails and SkuDetails map onto the same key set (sku, title, price,
 * price_currency_code, description, price_amount_micros), so a reader can handle either source the
 * same way.
 */
package com.zallarix.unity.googleplay;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonBeanHelper {

    /**
     * The receipt is nested as a JSON string rather than an object, so a reader must parse it a
     * second time.
     */
    public static JSONObject parsePurchaseToJson(final Purchase purchase, final Callback callback) {
        try {
            final JSONObject subJson = new JSONObject();
            JSONArray idArr = new JSONArray();
            List<String> idList = purchase.getProducts();
            for (String id : idList) {
                idArr.put(id);
            }
            subJson.put("products", idArr);
            // sku is filled only for single-product purchases. A purchase covering two products
            // gives sku "", and readers must use the products array instead.
            if (idList.size() == 1) {
                subJson.put("sku", purchase.getProducts().get(0));
            } else {
                subJson.put("sku", "");
            }
            subJson.put("token", purchase.getPurchaseToken());
            // When getAccountIdentifiers returns null, order becomes "" rather than being left
            // out, so the key is always present.
            subJson.put("order", purchase.getAccountIdentifiers() == null ? "" : purchase.getAccountIdentifiers().getObfuscatedAccountId());

            JSONObject receiptJson = new JSONObject();
            receiptJson.put("signture", purchase.getSignature());
            receiptJson.put("quantity", purchase.getQuantity());
            receiptJson.put("data", purchase.getOriginalJson());
            receiptJson.put("receipt_type", "gpv3");

            // toString makes receipt a string value, for example "receipt":"{\"quantity\":1,...}".
            subJson.put("receipt", receiptJson.toString());
            return subJson;

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onParseError(e);
            }
            return null;
        }
    }

    public static JSONObject parseProductDetailToJson(final ProductDetails productDetails, final Callback callback) {
        try {
            final JSONObject subJson = new JSONObject();
            subJson.put("sku", productDetails.getProductId());
            subJson.put("title", productDetails.getTitle());

            // These defaults keep every key present. A product with no one-time offer, such as a
            // subscription, yields price "", currency "" and micros 0.
            String price = "";
            String priceCurrencyCode = "";
            long amountMicros = 0L;
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (null != offerDetails) {
                price = offerDetails.getFormattedPrice();
                priceCurrencyCode = offerDetails.getPriceCurrencyCode();
                amountMicros = offerDetails.getPriceAmountMicros();
            }
            subJson.put("price", price);
            subJson.put("price_currency_code", priceCurrencyCode);
            subJson.put("description", productDetails.getDescription());
            // Micros are millionths of the currency unit, so a price of 0.99 is sent as 990000.
            subJson.put("price_amount_micros", amountMicros);
            return subJson;

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onParseError(e);
            }
            return null;
        }
    }

    /**
     * Writes the same keys as parseProductDetailToJson, but from the older SkuDetails type, which
     * carries its price fields directly.
     */
    public static JSONObject parseSkuDetailToJson(final SkuDetails skuDetails, final Callback callback) {
        try {
            final JSONObject subJson = new JSONObject();
            subJson.put("sku", skuDetails.getSku());
            subJson.put("title", skuDetails.getTitle());
            subJson.put("price", skuDetails.getPrice());
            subJson.put("price_currency_code", skuDetails.getPriceCurrencyCode());
            subJson.put("description", skuDetails.getDescription());
            subJson.put("price_amount_micros", skuDetails.getPriceAmountMicros());
            return subJson;

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onParseError(e);
            }
            return null;
        }
    }

    /**
     * Lets callers observe parse failures. The parse methods also return null, so passing a null
     * Callback only loses the exception.
     */
    public interface Callback {
        void onParseError(Exception e);
    }
}
