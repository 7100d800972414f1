/*
 * Read-only tables of price tiers per goods id; the map and each list may be null, and Map.get
 * returns null for an absent key.
 */
package com.renvonor.model.entity;

import java.util.List;
import java.util.Map;

/** Discounts by goods id ("-1": for all goods); stored in SP as JSON. */
public class DiscountInfo extends BaseBean {
    private Map<String, List<PriceInfo>> priceInfo;

    public Map<String, List<PriceInfo>> getPriceInfo() {
        return priceInfo;
    }

    /**
     * Every value is a String, so price and discount must be parsed before any arithmetic.
     */
    public static class PriceInfo extends BaseBean {
        private String unit;
        private String price;
        private String discount;

        public String getUnit() {
            return unit;
        }

        public String getPrice() {
            return price;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
