/*
 * Robolectric tests that open the subscription screen from the launcher's bottom navigation and
 * check its status text, its product list and the single row it keeps in the Subscription table.
 * Each test reaches the screen through openFromLauncher. The second test then calls the activity's
 * billing callbacks directly with hand-built results, since no store answers in the test
 * environment. assertRecorded reads the database after each step to confirm what the activity
 * stored.
 */
package com.braneto.invoicing.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static InvoiceSubscriptionActivity openFromLauncher() throws Exception {
        MainActivity launcher = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) launcher.findViewById(R.id.bottom_nav)).getChildAt(3)); // Subscription
        return (InvoiceSubscriptionActivity) Ui.follow(launcher);
    }

    private static String status(InvoiceSubscriptionActivity activity) {
        return ((TextView) activity.findViewById(R.id.subscription_status)).getText().toString();
    }

    /**
     * Passes only if the table holds exactly one row, whose checked date is today in "dd MMM yyyy"
     * form (default locale) and whose flag equals isUserSubscribed, such as "Y" or "N".
     */
    private static void assertRecorded(String isUserSubscribed) {
        SQLiteDatabase database = Ui.db();
        Cursor cursor = database.rawQuery("select CheckedDate, IsUserSubscribed from Subscription", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), cursor.getString(0));
        assertEquals(isUserSubscribed, cursor.getString(1));
        cursor.close();
        database.close();
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    /**
     * Builds a purchase of the activity's own SKU whose raw purchaseState comes from the argument:
     * the tests pass 4 for pending and 0 for purchased. It is marked not acknowledged, so a
     * purchased one should make the activity send an acknowledgement.
     */
    private static Purchase purchase(int purchaseState) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.braneto.invoicing\",\"productId\":\""
                + InvoiceSubscriptionActivity.SUBSCRIPTION_SKU + "\",\"purchaseTime\":1,\"purchaseState\":"
                + purchaseState + ",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");
    }

    @Test
    public void withoutStoreTheSubscriptionTabShowsUnavailableAndRecordsNotSubscribed() throws Exception {
        // Seeds a stale subscribed row from 2020. The single-row check in assertRecorded then
        // shows that the screen replaces that row with today's date and "N" rather than adding a
        // second row.
        Ui.insert("Subscription", "CheckedDate", "01 Jan 2020", "IsUserSubscribed", "Y");

        InvoiceSubscriptionActivity activity = openFromLauncher();

        String status = status(activity);
        // With no store in the test environment, setup fails. The status names the response code
        // and its message after the not-subscribed line.
        assertTrue(status, status.startsWith("You are not subscribed."));
        assertTrue(status, status.contains("BILLING_UNAVAILABLE") && status.contains("Billing service unavailable on device"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.subscription_products)).getCount());
        assertRecorded("N");
    }

    @Test
    public void aPurchasedProductCountsAndIsAcknowledgedButAPendingOneDoesNot() throws Exception {
        InvoiceSubscriptionActivity activity = openFromLauncher();
        // Feeds product details straight to the callback. Each list row is the title, two spaces,
        // then the price.
        activity.onSkuDetailsResponse(ok(), Collections.singletonList(new SkuDetails("{\"productId\":\""
                + InvoiceSubscriptionActivity.SUBSCRIPTION_SKU + "\",\"type\":\"subs\",\"title\":\"Invoicing Pro\",\"price\":\"€1.99\"}")));
        assertEquals("Invoicing Pro  €1.99", ((ListView) activity.findViewById(R.id.subscription_products)).getItemAtPosition(0));

        // A pending purchase still leaves the user not subscribed, and the screen still writes an
        // "N" row.
        activity.onPurchasesUpdated(ok(), Collections.singletonList(purchase(4))); // pending
        assertEquals("You are not subscribed.", status(activity));
        assertRecorded("N");

        activity.onPurchasesUpdated(ok(), Collections.singletonList(purchase(0)));
        // The acknowledgement is sent; with no store the client answers it with an error.
        String status = status(activity);
        assertTrue(status, status.startsWith("You are subscribed.") && status.contains("ACKNOWLEDGE_ERROR"));
        // The flag is "Y" even though the acknowledgement failed, so it follows the purchase state
        // and not the acknowledgement result.
        assertRecorded("Y");
    }
}
