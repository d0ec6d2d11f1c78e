package com.braneto.invoicing.main;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.braneto.invoicing.R;
import com.braneto.invoicing.billing.BillingErrorType;
import com.braneto.invoicing.billing.ProductType;
import com.braneto.invoicing.purchase.BillingResponse;
import com.braneto.invoicing.purchase.OwnedPurchase;
import com.braneto.invoicing.purchase.ProductInfo;
import com.wwdablu.soumya.lottiebottomnav.ILottieBottomNavCallback;
import com.wwdablu.soumya.lottiebottomnav.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Subscription tab: connects Play Billing, lists the subscription products, starts the purchase
 * of the one tapped, and keeps in the Subscription table whether the user is subscribed. The
 * five-tab bottom bar is MainActivity's, with Subscription first.
 */
public class InvoiceSubscriptionActivity extends AppCompatActivity implements ILottieBottomNavCallback,
        BillingClientStateListener, SkuDetailsResponseListener, PurchasesResponseListener,
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    static final String SUBSCRIPTION_SKU = "invoicing_subscription";

    ArrayList<Class<?>> tabs;
    BillingClient billingClient;
    ArrayList<ProductInfo> products = new ArrayList<>();
    ArrayAdapter<String> productAdapter;
    TextView statusText;
    boolean subscribed;

    @Override
    public void onAnimationCancel(int index, MenuItem menuItem) {
    }

    @Override
    public void onMenuSelected(int oldIndex, int newIndex, MenuItem menuItem) {
        startActivity(new Intent(this, tabs.get(newIndex)));
    }

    @Override
    public void onAnimationEnd(int index, MenuItem menuItem) {
    }

    @Override
    public void onAnimationStart(int index, MenuItem menuItem) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        tabs = MainActivity.showBottomBar(this, this, 3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_subscription);
        setSupportActionBar(toolbar);

        // This screen's own tab goes first: subscription, dashboard, invoice, tools, settings.
        tabs = MainActivity.showBottomBar(this, this, 3);

        statusText = findViewById(R.id.subscription_status);
        productAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView productList = findViewById(R.id.subscription_products);
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener((parent, view, position, id) -> {
            BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setSkuDetails(products.get(position).getSkuDetails()).build());
            if (result.getResponseCode() != BillingResponseCode.OK) {
                show(response(result));
            }
        });

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() != BillingResponseCode.OK) {
            check(false, response(result));
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SUBSCRIPTION_SKU))
                .setType(BillingClient.SkuType.SUBS).build(), this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        show(new BillingResponse(BillingErrorType.CLIENT_DISCONNECTED, getString(R.string.subscription_disconnected),
                BillingResponseCode.SERVICE_DISCONNECTED));
    }

    /**
     * Billing 4.0.0 answers this, onQueryPurchasesResponse and onAcknowledgePurchaseResponse on its
     * own thread, so the list is filled on the UI thread (and show() sets the status there).
     */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        runOnUiThread(() -> {
            if (result.getResponseCode() != BillingResponseCode.OK) {
                check(false, response(result));
                return;
            }
            for (SkuDetails skuDetails : skuDetailsList) {
                ProductInfo productInfo = new ProductInfo(ProductType.SUBSCRIPTION, skuDetails);
                products.add(productInfo);
                productAdapter.add(productInfo.getTitle() + "  " + skuDetails.getPrice());
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
        });
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingResponseCode.OK) {
            check(false, new BillingResponse(BillingErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, result));
        } else {
            checkPurchases(purchases);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            checkPurchases(purchases);
        } else {
            show(response(result));
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() != BillingResponseCode.OK) {
            show(new BillingResponse(BillingErrorType.ACKNOWLEDGE_ERROR, result));
        }
    }

    /**
     * Turns each purchased (not pending) listed product into an OwnedPurchase, records whether there
     * was one, then acknowledges those not yet acknowledged.
     */
    private void checkPurchases(List<Purchase> purchases) {
        ArrayList<OwnedPurchase> ownedPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            for (ProductInfo productInfo : products) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(productInfo.getSku())) {
                    ownedPurchases.add(new OwnedPurchase(productInfo, purchase));
                }
            }
        }
        check(!ownedPurchases.isEmpty(), null);
        for (OwnedPurchase ownedPurchase : ownedPurchases) {
            if (!ownedPurchase.getPurchase().isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(ownedPurchase.getToken()).build(), this);
            }
        }
    }

    private static BillingResponse response(BillingResult result) {
        switch (result.getResponseCode()) {
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return new BillingResponse(BillingErrorType.CLIENT_DISCONNECTED, result);
            case BillingResponseCode.SERVICE_TIMEOUT:
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return new BillingResponse(BillingErrorType.SERVICE_UNAVAILABLE, result);
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return new BillingResponse(BillingErrorType.BILLING_UNAVAILABLE, result);
            case BillingResponseCode.USER_CANCELED:
                return new BillingResponse(BillingErrorType.USER_CANCELED, result);
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return new BillingResponse(BillingErrorType.ITEM_UNAVAILABLE, result);
            case BillingResponseCode.DEVELOPER_ERROR:
                return new BillingResponse(BillingErrorType.DEVELOPER_ERROR, result);
            case BillingResponseCode.ERROR:
                return new BillingResponse(BillingErrorType.ERROR, result);
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return new BillingResponse(BillingErrorType.ITEM_ALREADY_OWNED, result);
            case BillingResponseCode.ITEM_NOT_OWNED:
                return new BillingResponse(BillingErrorType.ITEM_NOT_OWNED, result);
            default:
                return new BillingResponse(BillingErrorType.BILLING_ERROR, result);
        }
    }

    /**
     * Keeps the outcome of a check as the only Subscription row, dated today, then shows it.
     */
    private void check(boolean subscribed, BillingResponse failure) {
        this.subscribed = subscribed;
        SQLiteDatabase database = new DatabaseHelper(this, "eZInvoice", null, 1).getWritableDatabase();
        database.delete("Subscription", null, null);
        database.execSQL("insert into Subscription (CheckedDate, IsUserSubscribed) values (?, ?)",
                new Object[]{new SimpleDateFormat("dd MMM yyyy").format(new Date()), subscribed ? "Y" : "N"});
        database.close();
        show(failure);
    }

    private void show(BillingResponse failure) {
        String status = getString(subscribed ? R.string.subscription_active : R.string.subscription_inactive);
        runOnUiThread(() -> statusText.setText(failure == null ? status : status + "\n" + failure));
    }
}
