/*
 * Gson fills one subscription per array element. Its fields line up by name with the products
 * projection, where the nested product's two fields appear as productoperatorRef and
 * productproductType.
 */
package com.evlazo.android.fokusonlibrary.access.model;

/**
 * One product subscription of the customer.
 */
public class HttpProductSubscriptionResponse extends HttpBaseResponse {

    private long count;
    private String operatorRef;

    /**
     * Date text, parsed with Util.parseDateTime.
     */
    private String startTime;
    private String variantName;
    private String variantRef;
    /**
     * Null when the reply has no product object.
     */
    private Product product;

    public long getCount() {
        return count;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getVariantName() {
        return variantName;
    }

    public String getVariantRef() {
        return variantRef;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Static nested type so Gson can create it on its own. Its operatorRef is separate from the
     * subscription's own operatorRef.
     */
    public static class Product {

        private String operatorRef;

        /**
         * Compared, ignoring case, with the ProductType names (NETWORK_RECORDING, XOD_SHOP).
         */
        private String productType;

        public String getOperatorRef() {
            return operatorRef;
        }

        public String getProductType() {
            return productType;
        }
    }
}
