/*
 * Holds owned purchases keyed by sku, filled by the inventory query from verified purchases only.
 */
package com.zenmevik.th4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The purchases owned, by sku. */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    /**
     * Keyed by sku, so adding a second purchase of the same sku replaces the first.
     */
    public void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
    public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }
    /**
     * Returns a new list each call; its order follows the hash map and is not defined.
     */
    public List<String> getAllOwnedSkus() { return new ArrayList<>(mPurchaseMap.keySet()); }
}
