/*
 * Drives NewEstimateActivity through two paths. One builds an estimate from the Invoice tab, then
 * saves, reopens and exports it to PDF; the other mails, calls, converts to an invoice, resaves
 * and deletes a stored estimate. Further tests cover the save checks for a missing client or items
 * and for discounts. seed runs before each test and stores the logo, default terms and notes, and
 * two products that the editor and item picker read. addItem and open each start an activity and
 * pick it up with Ui.follow, so they run in screen order.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.braneto.invoicing.model.Invoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstimateEditorTest {

    @Before
    public void seed() {
        Ui.insert("Logo", "LogoImage", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        Ui.insert("MyTermAndCondition", "TermAndCondition", "Valid for 30 days");
        Ui.insert("MyClientNote", "ClientNote", "Thank you");
        Ui.insert("MyInvoiceClientNote", "ClientNote", "Invoice note");
        Ui.insert("Products", "Name", "Widget", "Rate", 12.5);
        Ui.insert("Products", "Name", "Gadget", "Rate", 40);
    }

    /**
     * Bob Smith has an email and a phone number for the mail and call actions; Alice Jones has an
     * empty contact number.
     */
    static void customers() {
        Ui.insert("Customers", "Name", "Bob Smith", "Email", "bob@example.com", "ContactNo", "555-0199", "TotalMoney", 0);
        Ui.insert("Customers", "Name", "Alice Jones", "ContactNo", "", "TotalMoney", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Adds a product (1 Gadget, 2 Widget) with a quantity through ItemPickerActivity. */
    static void addItem(NewEstimateActivity editor, int product, String quantity) throws Exception {
        Ui.tap(editor.findViewById(R.id.add_item_button));
        // The request is peeked, not consumed, before the picker is followed, so its intent is
        // still at hand to deliver the picker's result.
        ShadowActivity.IntentForResult request = shadowOf(editor).peekNextStartedActivityForResult();
        Activity picker = Ui.follow(editor);
        ((Spinner) picker.findViewById(R.id.spinner_items)).setSelection(product);
        // Idling lets the spinner's selection reach the picker before the quantity is typed.
        Ui.idle();
        type(picker, R.id.edit_quantity, quantity);
        Ui.menu(picker, R.id.action_save);
        // Hands the picker's result code and data to the editor as the answer to that request;
        // Ui.idle then lets the editor redraw its items and totals.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.idle();
    }

    /**
     * Clicks the list row at the given position, with id 0, and returns the editor it started.
     */
    static NewEstimateActivity open(Activity list, int row) throws Exception {
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, row, 0);
        return (NewEstimateActivity) Ui.follow(list);
    }

    @Test
    public void newEstimateIsSavedReopenedAndPrinted() throws Exception {
        customers();
        // With estimate 7 already stored, the new editor proposes 8, zero-padded to four digits as
        // "0008".
        EstimateListTest.seed(7, "Alice Jones", EstimateListTest.day(2024, 0, 2), "N");
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(1));
        Activity menu = Ui.follow(main);
        Ui.tap(menu.findViewById(R.id.glowButton4));
        Ui.tap(menu.findViewById(R.id.add_button));
        NewEstimateActivity editor = (NewEstimateActivity) Ui.follow(menu);
        assertEquals("0008", text(editor, R.id.edit_estimate_number));

        ((Spinner) editor.findViewById(R.id.spinner_client)).setSelection(1);
        // Months count from 0, so (2024, 2, 15) is 15 March 2024, matching the stored "15 Mar
        // 2024" date in the next test.
        EstimateListTest.pickDate(editor, editor.findViewById(R.id.edit_estimate_date), "estimate_date", 2024, 2, 15);
        // Position 2 is Widget at 12.50 and position 1 is Gadget at 40, giving the 3 × 12.50 and 2
        // × 40 below.
        addItem(editor, 2, "3");
        addItem(editor, 1, "2");
        type(editor, R.id.edit_discount_percentage, "10");
        type(editor, R.id.edit_shipping_amt, "5");
        type(editor, R.id.edit_tax_rate, "8");
        // 3 × 12.50 + 2 × 40 = 117.50; 10% off 11.75; 8% tax on 105.75 = 8.46; + 5 shipping.
        assertEquals("$117.50 $11.75 $8.46 $119.21", text(editor, R.id.text_subtotal_amount) + " " + text(editor, R.id.text_discount_amount)
                + " " + text(editor, R.id.text_tax_amount) + " " + text(editor, R.id.text_total_amount));
        Ui.menu(editor, R.id.action_save);
        assertEquals("Estimate added.", Ui.toast());
        // ROUND avoids comparing a floating-point total exactly; the ? is bound to the picked date
        // in epoch seconds.
        assertEquals(1, Ui.count("Estimate", "EstimateNumber=8 AND ClientName='Bob Smith' AND ROUND(TotalMoney, 2)=119.21 AND EstimateDate_TimeInSec=?",
                String.valueOf(EstimateListTest.day(2024, 2, 15))));
        // Each added item is stored as its own EstimateProducts row.
        assertEquals(2, Ui.count("EstimateProducts", "EstimateNumber=8"));

        editor.onBackPressed();
        // Back from the editor leads to the estimate list, where row 1 is estimate 8.
        NewEstimateActivity reopened = open(Ui.follow(editor), 1);
        // Notes and terms come back as the defaults seeded into MyClientNote and
        // MyTermAndCondition, and amounts come back with two decimals.
        assertEquals("0008 Bob Smith 10.00 5.00 8.00 Thank you Valid for 30 days $119.21", text(reopened, R.id.edit_estimate_number)
                + " " + ((Spinner) reopened.findViewById(R.id.spinner_client)).getSelectedItem()
                + " " + text(reopened, R.id.edit_discount_percentage) + " " + text(reopened, R.id.edit_shipping_amt)
                + " " + text(reopened, R.id.edit_tax_rate) + " " + text(reopened, R.id.edit_payment_notes)
                + " " + text(reopened, R.id.edit_termandconditions) + " " + text(reopened, R.id.text_total_amount));
        assertEquals(2, ((ListView) reopened.findViewById(R.id.list_item)).getCount());

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EST-0008.pdf");
        // Removing any earlier file means the header check below reads what this download wrote.
        pdf.delete();
        Ui.menu(reopened, R.id.action_download);
        Intent view = shadowOf(reopened).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The viewer gets read permission on the file URI through this flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.getData().toString().endsWith("/Download/EST-0008.pdf"));
        // A PDF file starts with the ASCII bytes "%PDF".
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void storedEstimateIsMailedCalledConvertedResavedAndDeleted() throws Exception {
        customers();
        // Seeded directly with a tax rate of 8 and shipping of 5, with no invoices stored.
        Ui.insert("Estimate", "EstimateNumber", 3, "ClientName", "Bob Smith", "DiscountPercentage", 0, "DiscountFixedAmt", 0,
                "TotalDiscountAmt", 0, "TotalShippingAmt", 5, "ClientNote", "Note", "TermAndCondition", "Terms",
                "EstimateDate_TimeInSec", EstimateListTest.day(2024, 2, 15), "EstimateDate", "15 Mar 2024", "TaxRate", 8,
                "IsInvoiced", "N", "TotalProductCost", 13338.32, "TotalMoney", 13338.32);
        // Amounts past 10,000 come back whole: 12345.67 + 8% tax + 5 shipping = 13338.32.
        Ui.insert("EstimateProducts", "EstimateNumber", 3, "Name", "Gadget", "Description", "", "Rate", 12345.67, "Quantity", 1);
        NewEstimateActivity editor = open(Ui.start(InvoiceMenuActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InvoiceMenuActivity.class).putExtra("tab", "estimates")), 0);
        // The subtotal is shown in full, with no thousands separator.
        assertEquals("$12345.67", text(editor, R.id.text_subtotal_amount));

        Ui.menu(editor, R.id.action_email);
        // The started activity is a chooser; the mail intent itself sits in its EXTRA_INTENT.
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is the estimate's PDF in Downloads, named from its number.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Download/EST-0003.pdf"));

        // The call goes ahead only with CALL_PHONE granted, after a confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Ui.menu(editor, R.id.action_clientphonecall);
        Ui.answer(DialogAction.POSITIVE);
        Intent call = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:555-0199", call.getAction() + " " + call.getData());

        Ui.menu(editor, R.id.action_convert_to_invoice);
        // Converting starts NewInvoiceActivity with the invoice, its item list and the estimate
        // number as extras.
        Intent convert = shadowOf(editor).getNextStartedActivity();
        Invoice invoice = (Invoice) convert.getSerializableExtra("data");
        assertEquals(NewInvoiceActivity.class.getName(), convert.getComponent().getClassName());
        // With no invoices stored, the invoice is number 1. Its note is the invoice default from
        // MyInvoiceClientNote, not the estimate's own "Note".
        assertEquals("1 Bob Smith 8.0 5.0 13338.32 Invoice note 1 3", invoice.number + " " + invoice.customer + " " + invoice.discount
                + " " + invoice.lateFee + " " + invoice.balance + " " + invoice.notes
                + " " + ((ArrayList<?>) convert.getSerializableExtra("itemlist")).size() + " " + convert.getSerializableExtra("estimatenumber"));

        // An open-and-save keeps the client note and the terms where they were.
        type(editor, R.id.edit_payment_notes, "New note");
        Ui.menu(editor, R.id.action_save);
        // Saving over the stored estimate asks first; the positive answer goes ahead.
        Ui.answer(DialogAction.POSITIVE);
        assertEquals(1, Ui.count("Estimate", "ClientNote='New note' AND TermAndCondition='Terms' AND ROUND(TotalMoney, 2)=13338.32"));

        Ui.menu(editor, R.id.action_delete);
        Ui.answer(DialogAction.POSITIVE);
        // Deleting removes the estimate and its product rows together.
        assertEquals(0, Ui.count("Estimate", null) + Ui.count("EstimateProducts", null));
    }

    @Test
    public void missingClientOrItemsSaveNothing() throws Exception {
        // No customers exist yet, so the client spinner has nothing to save with.
        NewEstimateActivity editor = Ui.start(NewEstimateActivity.class);
        addItem(editor, 1, "1");
        Ui.menu(editor, R.id.action_save);
        // The client check refuses the save even though an item was added.
        assertEquals(editor.getString(R.string.client_required), Ui.toast());

        customers();
        // A fresh editor with clients available but no items is refused for missing items.
        editor = Ui.start(NewEstimateActivity.class);
        Ui.menu(editor, R.id.action_save);
        assertEquals(editor.getString(R.string.items_required), Ui.toast());
        // Neither refused save wrote an estimate.
        assertEquals(0, Ui.count("Estimate", null));
    }

    @Test
    public void fixedDiscountComesOffAloneAndNeverWithAPercentage() throws Exception {
        customers();
        NewEstimateActivity editor = Ui.start(NewEstimateActivity.class);
        // Position 1 is Gadget, so 2 × 40 = 80; 20 off leaves 60, 10% tax on that is 6.00, and the
        // total is 66.00.
        addItem(editor, 1, "2");
        type(editor, R.id.edit_discount_fixedamt, "20");
        type(editor, R.id.edit_tax_rate, "10");
        assertEquals("$20.00 $6.00 $66.00", text(editor, R.id.text_discount_amount) + " " + text(editor, R.id.text_tax_amount)
                + " " + text(editor, R.id.text_total_amount));

        type(editor, R.id.edit_discount_percentage, "5");
        Ui.menu(editor, R.id.action_save);
        // A percentage and a fixed amount together are refused.
        assertEquals(editor.getString(R.string.select_both_dp_df), Ui.toast());
        type(editor, R.id.edit_discount_percentage, "0");
        type(editor, R.id.edit_discount_fixedamt, "90");
        Ui.menu(editor, R.id.action_save);
        // A fixed discount of 90 is more than the subtotal of 80, so the save is refused.
        assertEquals(editor.getString(R.string.discounted_amt_over_subtotal), Ui.toast());
        assertEquals(0, Ui.count("Estimate", null));

        type(editor, R.id.edit_discount_fixedamt, "20");
        Ui.menu(editor, R.id.action_save);
        // With the discount back at 20, the save stores a discount of 20 and the total of 66 shown
        // above.
        assertEquals(1, Ui.count("Estimate", "TotalDiscountAmt=20 AND TotalMoney=66"));
    }
}
