/*
 * Wraps one store SkuDetails with the app's ProductType for it, copying the sku id and title at
 * construction and keeping the SkuDetails so callers can reach prices and other details.
 * OwnedPurchase reads the sku and product type from it.
 */
package com.braneto.invoicing.purchase;

import com.android.billingclient.api.SkuDetails;
import com.braneto.invoicing.billing.ProductType;

public class ProductInfo {
    private final ProductType productType;
    private final SkuDetails skuDetails;
    private final String sku;
    private final String title;
    /**
     * skuDetails must be non-null, since its getters are called at once; productType is stored as
     * given and is not checked against the SkuDetails type.
     */
    public ProductInfo(ProductType productType, SkuDetails skuDetails) {
        this.productType = productType;
        this.skuDetails = skuDetails;
        this.sku = skuDetails.getSku();
        this.title = skuDetails.getTitle();

        // Only the sku and title are kept; the other values are read and discarded.
        skuDetails.getDescription();
        skuDetails.getPrice();
        skuDetails.getType();
        skuDetails.getIconUrl();
        skuDetails.getFreeTrialPeriod();
        skuDetails.getIntroductoryPrice();
        skuDetails.getIntroductoryPricePeriod();
        skuDetails.getSubscriptionPeriod();
        skuDetails.getPriceCurrencyCode();
        skuDetails.getOriginalPrice();
        skuDetails.getOriginalJson();
        skuDetails.getIntroductoryPriceCycles();
        skuDetails.getPriceAmountMicros();
        skuDetails.getOriginalPriceAmountMicros();
        skuDetails.getIntroductoryPriceAmountMicros();
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return this.sku;
    }

    public SkuDetails getSkuDetails() {
        return this.skuDetails;
    }

    public ProductType getProductType() {
        return this.productType;
    }
}
