/*
 * Exercises the client, vendor and item screens end to end under Robolectric. Each run starts at
 * the launcher, goes through the second bottom-nav tab and one of three glow buttons to a list,
 * and then into editors that add, edit and delete rows. The static helpers chain by activity: each
 * step taps or presses something, and Ui.follow picks up the activity that step started, so the
 * helpers must be called in the order the screens open. Tests seed tables with Ui.insert, then
 * check on screen (titles, toasts, field errors, list rows read as "name amount") and in the
 * database through Ui.count. PhoneContacts answers contact queries for the test that picks a phone
 * contact.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Clients, vendors and items, reached from the launcher through the Invoice tab and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ClientsVendorsItemsTest {

    /** One phone contact, served where the phone's contacts provider would answer. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded, so Robolectric can register it.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Only the URI path picks the cursor; the projection, selection, arguments and sort order
         * are ignored, so each kind of query returns the same single row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor cursor;
            // Phone.CONTENT_URI has the path /data/phones, so the phone lookup lands here;
            // Email.CONTENT_URI's /data/emails lands in the next branch.
            if (path.startsWith("/data/phones")) {
                cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME_PRIMARY, Phone.HAS_PHONE_NUMBER, Phone.NUMBER});
                // Every branch uses contact id 7, so rows joined on the contact id match each
                // other whatever id the picked URI carried.
                cursor.addRow(new Object[]{7, "Jane Roe", 1, "555-0100"});
            } else if (path.startsWith("/data/emails")) {
                cursor = new MatrixCursor(new String[]{Email.CONTACT_ID, Email.DATA});
                cursor.addRow(new Object[]{7, "jane@roe.com"});
            } else {
                // Any other path, including the postal-address lookup, gets the address row.
                cursor = new MatrixCursor(new String[]{StructuredPostal.CONTACT_ID, StructuredPostal.STREET, StructuredPostal.CITY,
                        StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY, StructuredPostal.FORMATTED_ADDRESS});
                cursor.addRow(new Object[]{7, "1 Main St", "Springfield", "IL", "62701", "USA", "1 Main St, Springfield"});
            }
            return cursor;
        }
        /**
         * The provider is read-only: type lookups and writes return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Starts the launcher, taps bottom-nav child 1 to reach the menu activity, then taps the glow
     * button there. The menu activity itself is returned, because the button's list is shown on
     * that same screen.
     */
    private static Activity open(int glowButton) throws Exception {
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(1));
        Activity menu = Ui.follow(main);
        Ui.tap(menu.findViewById(glowButton));
        return menu;
    }

    /**
     * Builds each row view fresh with getView(i, null, list) and takes the row's first child as a
     * layout. It joins that layout's first two text views with a space, so "Zed Traders" and
     * "$500.00" become "Zed Traders $500.00". An empty adapter gives an empty list.
     */
    private static List<String> rows(Activity host) {
        ListView list = host.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup line = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
            rows.add(((TextView) line.getChildAt(0)).getText() + " " + ((TextView) line.getChildAt(1)).getText());
        }
        return rows;
    }

    /**
     * The query is set without submitting, so only the search view's text-change filtering runs;
     * Ui.idle lets that filtering finish before rows are read.
     */
    private static void search(Activity host, int item, String text) {
        Toolbar toolbar = host.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(item).getActionView()).setQuery(text, false);
        Ui.idle();
    }

    /**
     * Opens the sort dialog from the menu item, picks spinner position 1 in its custom view and
     * confirms. The order that position gives is whatever each test asserts afterwards.
     */
    private static void sortByTotal(Activity host, int item, int spinner) {
        shadowOf(host).clickMenuItem(item);
        ((Spinner) Ui.dialog().getCustomView().findViewById(spinner)).setSelection(1);
        Ui.answer(DialogAction.POSITIVE);
    }

    /**
     * Arguments alternate a view id, as a decimal string, with the text to type, for example NAME,
     * "Beta", GRACE, "15". An odd count fails on the missing text. Returns the editor after the
     * save, so callers can read its title, errors or dialogs.
     */
    private static Activity add(Activity host, String... idsAndTexts) throws Exception {
        Ui.tap(host.findViewById(R.id.add_button));
        Activity editor = Ui.follow(host);
        for (int i = 0; i < idsAndTexts.length; i += 2)
            text(editor, Integer.parseInt(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
        Ui.menu(editor, R.id.action_save);
        return editor;
    }

    /**
     * Clicks the list row with a null view, passing the position as the id too, and returns the
     * editor the click started.
     */
    private static Activity row(Activity host, int position) throws Exception {
        ((ListView) host.findViewById(R.id.list)).performItemClick(null, position, position);
        return Ui.follow(host);
    }

    /**
     * Back in the editor starts a fresh list activity, which is returned; callers carry on with
     * that activity.
     */
    private static Activity back(Activity editor) throws Exception {
        editor.onBackPressed();
        return Ui.follow(editor);
    }

    private static EditText text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * String.valueOf turns a null title into "null" rather than throwing.
     */
    private static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    /**
     * Ids are held as strings so they can travel in add's String varargs beside the text; add
     * parses them back with Integer.parseInt.
     */
    private static final String NAME = "" + R.id.edit_name, GRACE = "" + R.id.edit_gracedaypaymentperiod,
            EMAIL = "" + R.id.edit_email, RATE = "" + R.id.edit_rate, DESCRIPTION = "" + R.id.edit_description;

    @Test
    public void clientsAddSearchSortEditDelete() throws Exception {
        // Seeded straight into the table, so only this row carries a nonzero total.
        Ui.insert("Customers", "Name", "Zed Traders", "GraceDayPaymentPeriod", 10, "TotalMoney", 500);
        Activity host = open(R.id.glowButton1);
        // The editor's title still reads "New Client" after the save, and the toast confirms the
        // insert.
        assertEquals("New Client", title(add(host, NAME, "Beta", GRACE, "15")));
        assertEquals("Client added.", Ui.toast());
        host = back(add(host, NAME, "alpha", GRACE, "30"));
        // "alpha" sorts ahead of "Beta", so the list orders names without regard to case.
        assertEquals(Arrays.asList("alpha $0.00", "Beta $0.00", "Zed Traders $500.00"), rows(host));

        // "bet" keeps only Beta, so the search also ignores case.
        search(host, R.id.client_search, "bet");
        assertEquals(Arrays.asList("Beta $0.00"), rows(host));
        // All three clients show again, so sorting reloads the whole table and drops the "bet"
        // filter. For clients, position 1 puts the highest total first and leaves tied rows in
        // name order.
        sortByTotal(host, R.id.client_sort, R.id.spinner_sorting_client);
        assertEquals(Arrays.asList("Zed Traders $500.00", "alpha $0.00", "Beta $0.00"), rows(host));

        // Row 0 after the sort is Zed Traders.
        Activity editor = row(host, 0);
        assertEquals("Zed Traders", title(editor));
        assertEquals("10", text(editor, R.id.edit_gracedaypaymentperiod).getText().toString());
        text(editor, R.id.edit_city).setText("Lyon");
        Ui.menu(editor, R.id.action_save);
        // Saving over a stored client asks for confirmation first; the positive answer goes ahead.
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Client updated.", Ui.toast());
        // Changing only the city leaves the stored TotalMoney of 500 untouched.
        assertEquals(1, Ui.count("Customers", "Name='Zed Traders' AND City='Lyon' AND TotalMoney=500"));

        // The list reached by back is in name order again, so position 1 is Beta, the client
        // deleted here.
        editor = row(back(editor), 1);
        Ui.menu(editor, R.id.action_delete);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Client deleted.", Ui.toast());
        assertEquals(Arrays.asList("alpha $0.00", "Zed Traders $500.00"), rows(back(editor)));
    }

    @Test
    public void vendorsAddSearchSortEditDelete() throws Exception {
        Ui.insert("Vendors", "Name", "Able Parts", "TotalMoney", 900);
        Activity host = open(R.id.glowButton2);
        assertEquals("New Vendor", title(add(host, NAME, "Crane")));
        host = back(add(host, NAME, "bolt", EMAIL, "sales@bolt.com"));
        assertEquals("Vendor added.", Ui.toast());
        assertEquals(Arrays.asList("Able Parts $900.00", "bolt $0.00", "Crane $0.00"), rows(host));

        // The upper-case "RAN" still finds "Crane".
        search(host, R.id.vendor_search, "RAN");
        assertEquals(Arrays.asList("Crane $0.00"), rows(host));
        sortByTotal(host, R.id.vendor_sort, R.id.spinner_sorting_vendor);
        // For vendors, position 1 puts the 900 total last, the reverse of the client case.
        assertEquals(Arrays.asList("bolt $0.00", "Crane $0.00", "Able Parts $900.00"), rows(host));

        // Row 2 after the sort is Able Parts.
        Activity editor = row(host, 2);
        assertEquals("Able Parts", title(editor));
        text(editor, R.id.edit_contactNo).setText("555-0199");
        Ui.menu(editor, R.id.action_save);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Vendor updated.", Ui.toast());
        assertEquals(1, Ui.count("Vendors", "Name='Able Parts' AND ContactNo='555-0199' AND TotalMoney=900"));
        // Delete works from the same editor straight after the update, without leaving it.
        Ui.menu(editor, R.id.action_delete);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Vendor deleted.", Ui.toast());
        assertEquals(Arrays.asList("bolt $0.00", "Crane $0.00"), rows(back(editor)));
    }

    @Test
    public void itemsAddSearchEditDelete() throws Exception {
        Activity host = open(R.id.glowButton3);
        // The rate typed as "12.5" is shown in the list as "$12.50".
        assertEquals("New Item", title(add(host, NAME, "widget", DESCRIPTION, "each", RATE, "12.5")));
        assertEquals("Item added.", Ui.toast());
        host = back(add(host, NAME, "Bolt", RATE, "0.75"));
        // With no seeded items, the list holds just the two added, in name order.
        assertEquals(Arrays.asList("Bolt $0.75", "widget $12.50"), rows(host));

        search(host, R.id.item_search, "wid");
        assertEquals(Arrays.asList("widget $12.50"), rows(host));
        Activity editor = row(host, 0);
        assertEquals("widget", title(editor));
        // The reopened editor shows the rate with two decimals.
        assertEquals("each 12.50", text(editor, R.id.edit_description).getText() + " " + text(editor, R.id.edit_rate).getText());
        text(editor, R.id.edit_rate).setText("15");
        Ui.menu(editor, R.id.action_save);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Item updated.", Ui.toast());
        host = back(editor);
        // After back, the search filter is gone and the list shows the new rate.
        assertEquals(Arrays.asList("Bolt $0.75", "widget $15.00"), rows(host));

        // Row 0 of the unfiltered list is Bolt, which is deleted.
        editor = row(host, 0);
        Ui.menu(editor, R.id.action_delete);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Item deleted.", Ui.toast());
        assertEquals(Arrays.asList("widget $15.00"), rows(back(editor)));
    }

    @Test
    public void emptyRequiredFieldsShowMessagesAndSaveNothing() throws Exception {
        // Each case opens a fresh launcher; the client is saved with no name and an empty grace
        // period.
        Activity client = add(open(R.id.glowButton1), GRACE, "");
        assertEquals("Name is required.", String.valueOf(text(client, R.id.edit_name).getError()));
        assertEquals("Enter a number of grace days of 0 or more.", String.valueOf(text(client, R.id.edit_gracedaypaymentperiod).getError()));
        // The vendor gets no name and an email the check rejects.
        Activity vendor = add(open(R.id.glowButton2), EMAIL, "not-an-address");
        assertEquals("Name is required.", String.valueOf(text(vendor, R.id.edit_name).getError()));
        assertEquals("Enter a valid email address.", String.valueOf(text(vendor, R.id.edit_email).getError()));
        // A rate of 0 is rejected, because the rule asks for a rate above 0.
        Activity item = add(open(R.id.glowButton3), RATE, "0");
        assertEquals("Name is required.", String.valueOf(text(item, R.id.edit_name).getError()));
        assertEquals("Enter a rate above 0.", String.valueOf(text(item, R.id.edit_rate).getError()));
        // None of the three refused saves wrote a row.
        assertEquals(0, Ui.count("Customers", null) + Ui.count("Vendors", null) + Ui.count("Products", null));
    }

    @Test
    public void savingAnExistingNameAsksFirstAndCancelKeepsTheRow() throws Exception {
        Ui.insert("Customers", "Name", "Beta", "GraceDayPaymentPeriod", 15, "TotalMoney", 80);
        // Adding a new client under a stored name opens a replace prompt instead of saving.
        add(open(R.id.glowButton1), NAME, "Beta", GRACE, "45");
        assertEquals("An entry with this name exists. Do you want to replace it?", Ui.dialog().getContentView().getText().toString());
        // Declining keeps the stored grace period of 15 rather than the typed 45.
        Ui.answer(DialogAction.NEGATIVE);
        assertEquals(1, Ui.count("Customers", "Name='Beta' AND GraceDayPaymentPeriod=15"));
    }

    @Test
    public void renameReplacesTheOpenedRowAndDeleteTakesItWhateverIsTyped() throws Exception {
        Ui.insert("Customers", "Name", "Beta", "GraceDayPaymentPeriod", 0, "TotalMoney", 70);
        Ui.insert("Vendors", "Name", "Able Parts", "TotalMoney", 90);
        String[] tables = {"Customers", "Vendors"};
        for (int i = 0; i < 2; i++) {
            // Pass 0 edits the client list and pass 1 the vendor list, each holding just the
            // seeded row.
            Activity editor = row(open(i == 0 ? R.id.glowButton1 : R.id.glowButton2), 0);
            text(editor, R.id.edit_name).setText("Renamed");
            Ui.menu(editor, R.id.action_save);
            Ui.answer(DialogAction.POSITIVE);
            // The rename replaces the opened row, so the table still has one row and keeps its
            // stored TotalMoney of 70 or 90.
            assertEquals(1, Ui.count(tables[i], null));
            assertEquals(1, Ui.count(tables[i], "Name='Renamed' AND TotalMoney=" + (i == 0 ? 70 : 90)));
            // The delete removes the row even though the name field now reads "Typed", so it goes
            // by the opened row and not by the field.
            text(editor, R.id.edit_name).setText("Typed");
            Ui.menu(editor, R.id.action_delete);
            Ui.answer(DialogAction.POSITIVE);
            assertEquals(0, Ui.count(tables[i], null));
        }
    }

    @Test
    public void deleteIsRefusedWhileAnInvoiceOrPayableNamesIt() throws Exception {
        // Each name is referenced by one invoice or one account payable.
        Ui.insert("Customers", "Name", "Beta", "GraceDayPaymentPeriod", 0, "TotalMoney", 0);
        Ui.insert("Vendors", "Name", "Able Parts", "TotalMoney", 0);
        Ui.insert("Invoices", "InvoiceNumber", 1, "ClientName", "Beta", "InvoiceDueDate_TimeInSec", 0,
                "TotalClientPayment", 0, "TotalProductCost", 0, "TotalMoney", 0);
        Ui.insert("AccountPayables", "AccountPayableNumber", 1, "VendorName", "Able Parts", "InvoiceDueDate_TimeInSec", 0,
                "PaymentAmt", 0, "InvoiceAmt", 0);
        String[] refusals = {"This client has invoices and cannot be deleted.", "This vendor has account payables and cannot be deleted."};
        for (int i = 0; i < 2; i++) {
            Activity editor = row(open(i == 0 ? R.id.glowButton1 : R.id.glowButton2), 0);
            // Renamed, its invoice or payable follows; the check takes that name, whatever is typed.
            text(editor, R.id.edit_name).setText("Renamed " + i);
            Ui.menu(editor, R.id.action_save);
            Ui.answer(DialogAction.POSITIVE);
            text(editor, R.id.edit_name).setText("Typed");
            Ui.menu(editor, R.id.action_delete);
            Ui.answer(DialogAction.POSITIVE);
            // The delete is refused, with a message naming invoices for the client and account
            // payables for the vendor.
            assertEquals(refusals[i], Ui.toast());
        }
        // Both rows survive the refused deletes.
        assertEquals(2, Ui.count("Customers", null) + Ui.count("Vendors", null));
        // The references carry the new names, so the rename was copied into the invoice and
        // payable rows.
        assertEquals(2, Ui.count("Invoices", "ClientName='Renamed 0'") + Ui.count("AccountPayables", "VendorName='Renamed 1'"));
    }

    @Test
    public void pickingAPhoneContactFillsClientAndVendorForms() throws Exception {
        // Reading contacts needs this permission granted before the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers PhoneContacts under the contacts authority, so contact queries made by the
        // editor reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (int button : new int[]{R.id.glowButton1, R.id.glowButton2}) {
            Activity host = open(button);
            Ui.tap(host.findViewById(R.id.add_button));
            Activity editor = Ui.follow(host);
            Ui.menu(editor, R.id.action_pickfromcontact);
            // Picking from contacts starts an activity for result with ACTION_PICK.
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The picked URI carries id 3, but PhoneContacts ignores it and answers with contact
            // 7's rows.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 3)));
            StringBuilder form = new StringBuilder();
            // Each field is followed by "|", so an empty field still shows as an empty slot in the
            // joined string.
            for (int id : new int[]{R.id.edit_name, R.id.edit_email, R.id.edit_address1, R.id.edit_city, R.id.edit_state,
                    R.id.edit_postcode, R.id.edit_country, R.id.edit_contactNo})
                form.append(text(editor, id).getText()).append('|');
            assertEquals("Jane Roe|jane@roe.com|1 Main St|Springfield|IL|62701|USA|555-0100|", form.toString());
        }
    }
}
