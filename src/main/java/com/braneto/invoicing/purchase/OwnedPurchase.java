/*
 * Pairs a store Purchase with the product it was bought for, copying the sku and product type from
 * the ProductInfo and the purchase token from the Purchase at construction. The Purchase itself
 * stays reachable through getPurchase.
 */
package com.braneto.invoicing.purchase;

import com.android.billingclient.api.Purchase;
import com.braneto.invoicing.billing.ProductType;

public class OwnedPurchase {
    private final String token;
    private final String sku;
    private final ProductType productType;
    private final Purchase purchase;

    public OwnedPurchase(ProductInfo productInfo, Purchase purchase) {
        this.purchase = purchase;
        // Sku and type come from ProductInfo, not from the Purchase, so the caller must pass the
        // product that matches this purchase.
        this.sku = productInfo.getSku();
        this.productType = productInfo.getProductType();

        // Only the token is kept; the other values are read and discarded.
        purchase.getAccountIdentifiers();
        purchase.getSkus();
        purchase.getOrderId();
        this.token = purchase.getPurchaseToken();
        purchase.getOriginalJson();
        purchase.getDeveloperPayload();
        purchase.getPackageName();
        purchase.getSignature();
        purchase.getQuantity();
        purchase.getPurchaseState();
        purchase.getPurchaseTime();
        purchase.isAcknowledged();
        purchase.isAutoRenewing();
    }

    public Purchase getPurchase() {
        return this.purchase;
    }

    public String getToken() {
        return this.token;
    }

    public String getSku() {
        return this.sku;
    }

    public ProductType getProductType() {
        return this.productType;
    }
}
