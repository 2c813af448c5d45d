/*
 * One product as the store lists it, read from the store's JSON (productId, price).
 */
package ru.dorrenia.heromania.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private String sku;
    private String price;
    private String json;

    SkuDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price");
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
