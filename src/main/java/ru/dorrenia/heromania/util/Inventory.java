/*
 * The store's answer about this app's products: the details of each SKU it knows.
 */
package ru.dorrenia.heromania.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private Map<String, SkuDetails> skuMap = new HashMap<>();

    Inventory() {
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    /**
     * Returns null for a SKU the store did not list.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
