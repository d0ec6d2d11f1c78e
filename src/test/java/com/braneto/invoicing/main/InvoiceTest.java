/*
 * Exercises the invoice screens on Robolectric: the filtered and sorted invoice list, building an
 * invoice from item and payment pickers, PDF and receipt output, deletion, converting an estimate,
 * number formats under another locale, and the validation messages. Helpers walk from the launcher
 * to a list, open a row in the editor, and run a picker by setting its fields, saving it and
 * handing its result code and intent back to the editor as the reply to the request it started.
 * Amounts are checked both as formatted text on screen and as column values in the tables, so each
 * test sees the same invoice through both.
 */
package com.braneto.invoicing.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.braneto.invoicing.model.LineItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /** Launcher → Invoice tab → the Invoices (or another list's) button. */
    private static InvoiceMenuActivity openList(int button) throws Exception {
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(1));
        InvoiceMenuActivity menu = (InvoiceMenuActivity) Ui.follow(main);
        // The button picks the list: glowButton5 is the invoice list and glowButton4 the estimate
        // list, in the order NavigationTest checks.
        Ui.tap(menu.findViewById(button));
        return menu;
    }

    private static InvoiceMenuActivity openList() throws Exception {
        return openList(R.id.glowButton5);
    }

    private static NewInvoiceActivity openRow(InvoiceMenuActivity menu, int position) throws Exception {
        ListView list = menu.findViewById(R.id.list);
        // A null view with the position as id fires the list's item listener as a tap on that row
        // would.
        list.performItemClick(null, position, position);
        return (NewInvoiceActivity) Ui.follow(menu);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the picker the editor has just started (id, text, ...), saves it, hands the result back and returns the picker. */
    private static Activity fill(NewInvoiceActivity editor, Object... idsAndTexts) throws Exception {
        // peek, unlike get, leaves the started intent queued; the same intent is kept so the
        // result below can be matched to its request.
        Intent request = shadowOf(editor).peekNextStartedActivity();
        Activity picker = Ui.follow(editor);
        // Arguments alternate id and text: an odd count throws ArrayIndexOutOfBoundsException, a
        // non-Integer id or non-String text throws ClassCastException, and with none the picker's
        // fields stay as they were.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) picker.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        Ui.menu(picker, R.id.action_save);
        // Hands the picker's result code and intent to the editor as the reply to the captured
        // request, the way onActivityResult receives it.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.idle();
        return picker;
    }

    private static void item(NewInvoiceActivity editor, String name, String rate, String quantity) throws Exception {
        Ui.tap(editor.findViewById(R.id.add_item_button));
        fill(editor, R.id.edit_name, name, R.id.edit_rate, rate, R.id.edit_quantity, quantity);
    }

    private static void payment(NewInvoiceActivity editor, String amount) throws Exception {
        Ui.tap(editor.findViewById(R.id.add_payment_button));
        fill(editor, R.id.edit_payment_amt, amount, R.id.edit_paymentNote, "cash");
    }

    private static void seedInvoice(long number, String client, String status, double total, double paid) {
        Ui.insert("Invoices", "InvoiceNumber", number, "ClientName", client, "ClientNote", "", "TermAndCondition", "",
                "InvoiceDate_TimeInSec", 1700000000, "InvoiceDueDate_TimeInSec", 1702000000, "DiscountPercentage", 0,
                "DiscountFixedAmt", 0, "TaxRate", 0, "PaidStatus", status, "TotalClientPayment", paid, "TotalProductCost", total,
                "TotalDiscountAmt", 0, "TotalShippingAmt", 0, "TotalMoney", total);
    }

    /**
     * Parses the editor's "dd MMM yyyy" text in the default locale, adds days through Calendar so
     * months roll over, and formats it back; "15 Jan 2024" plus 30 gives "14 Feb 2024".
     */
    private static String inDays(String date, int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    @Test
    public void listIsFilteredByClientAndStatus() throws Exception {
        // "Acme" and "Acme Tools" match "acme", but only #1 also has a status in the "Partially
        // Paid + No Payment" choice; Bolt fails the client text.
        seedInvoice(1, "Acme", "No Payment", 50, 0);
        seedInvoice(2, "Bolt", "Partially Paid", 70, 10);
        seedInvoice(3, "Acme Tools", "Fully Paid", 90, 90);
        InvoiceMenuActivity menu = openList();
        ListView list = menu.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(menu).clickMenuItem(R.id.invoice_search);
        MaterialDialog search = Ui.dialog();
        View filter = search.getCustomView();
        ((EditText) filter.findViewById(R.id.filter_client)).setText("acme");
        // "Partially Paid + No Payment"
        ((com.rey.material.widget.Spinner) filter.findViewById(R.id.spinner_filter_invoice_paidstatus)).setSelection(4);
        // To-dates on the seeded invoice and due days keep rows from any time of those days.
        EstimateListTest.pickDay(menu, filter.findViewById(R.id.filter_invoice_date_to), "invoice_date_to", 1700000000);
        // Both to-dates come from the same seconds as the seeded InvoiceDate and InvoiceDueDate,
        // so the filter must keep any time within those days.
        EstimateListTest.pickDay(menu, filter.findViewById(R.id.filter_invoice_duedate_to), "invoice_duedate_to", 1702000000);
        search.getActionButton(DialogAction.POSITIVE).performClick();
        // The filter runs on its own thread and publishes on the main one.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 3; i++) {
            // Polls at most 100 times at 10 ms, about one second, and stops as soon as the count
            // leaves 3.
            Thread.sleep(10);
            Ui.idle();
        }

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("INV-0001", text(row, R.id.text_invoice_number));
        assertEquals("No Payment", text(row, R.id.text_invoice_status));

        // Sorted by client after the search: a tap opens the row shown (Acme, Acme Tools, Bolt).
        shadowOf(menu).clickMenuItem(R.id.invoice_sort);
        ((com.rey.material.widget.Spinner) Ui.dialog().getCustomView().findViewById(R.id.spinner_sorting_invoice)).setSelection(1);
        Ui.answer(DialogAction.POSITIVE);
        // Position 2 of the three client-sorted rows is Bolt, so the started editor must get
        // Bolt's invoice and not the row that sat there before sorting.
        list.performItemClick(null, 2, 2);
        assertEquals("Bolt", ((com.braneto.invoicing.model.Invoice) shadowOf(menu).getNextStartedActivity().getSerializableExtra("data")).customer);
    }

    @Test
    public void newInvoiceWithTwoItemsAndAPartialPaymentIsSavedAndReopened() throws Exception {
        // A grace period of 30 days, which the editor's due date is expected to add to its invoice
        // date.
        Ui.insert("Customers", "Name", "Acme", "GraceDayPaymentPeriod", 30, "TotalMoney", 0);
        InvoiceMenuActivity menu = openList();
        Ui.tap(menu.findViewById(R.id.add_button));
        NewInvoiceActivity editor = (NewInvoiceActivity) Ui.follow(menu);
        // No invoice is stored yet, so the first number offered is 0001.
        assertEquals("0001", text(editor, R.id.edit_invoice_number));
        String date = text(editor, R.id.edit_invoice_date);
        assertEquals(inDays(date, 30), text(editor, R.id.edit_invoice_duedate));

        // Items of 25 x 2 = 50 and 10 x 3 = 30 give a subtotal of 80; tax at 10 percent adds 8 for
        // 88; the payment of 40 leaves 48, so the status is Partially Paid.
        item(editor, "Paint", "25", "2");
        item(editor, "Brush", "10", "3");
        ((EditText) editor.findViewById(R.id.edit_tax_rate)).setText("10");
        payment(editor, "40");
        Ui.menu(editor, R.id.action_save);
        assertEquals("Invoice added.", Ui.toast());
        assertEquals(1, Ui.count("Invoices", "InvoiceNumber=1 AND ClientName='Acme' AND PaidStatus='Partially Paid'"
                + " AND TotalClientPayment=40 AND TotalProductCost=88 AND TotalMoney=88 AND TaxRate=10"));
        assertEquals(2, Ui.count("InvoiceProducts", "InvoiceNumber=1"));
        assertEquals(1, Ui.count("InvoicePayments", "InvoiceNumber=1 AND PaymentAmt=40 AND ClientName='Acme'"));
        // Acme's TotalMoney goes from 0 to the saved total of 88.
        assertEquals(1, Ui.count("Customers", "Name='Acme' AND TotalMoney=88"));

        // A fresh launcher, so the reopened values come from the stored rows rather than from the
        // editor above.
        menu = openList();
        ListView list = menu.findViewById(R.id.list);
        assertEquals("Partially Paid", text(list.getAdapter().getView(0, null, list), R.id.text_invoice_status));
        editor = openRow(menu, 0);
        assertEquals("INV-0001", editor.getSupportActionBar().getTitle().toString());
        assertEquals(inDays(date, 30), text(editor, R.id.edit_invoice_duedate));
        assertEquals(2, ((ListView) editor.findViewById(R.id.list_item)).getAdapter().getCount());
        assertEquals("$80.00", text(editor, R.id.text_subtotal_amount));
        assertEquals("$8.00", text(editor, R.id.text_tax_amount));
        assertEquals("$88.00", text(editor, R.id.text_total_amount));
        assertEquals("$40.00", text(editor, R.id.text_paid_amount));
        assertEquals("$48.00", text(editor, R.id.text_balance_amount));
        assertEquals("Partially Paid", text(editor, R.id.text_paid_status));
    }

    @Test
    public void storedInvoiceGivesPdfsAndReceiptsAndIsDeleted() throws Exception {
        // A client name may end in the "|" that separates a contact's name, with none after it.
        Ui.insert("Customers", "Name", "Acme |", "Email", "a@acme.test", "GraceDayPaymentPeriod", 0, "TotalMoney", 20);
        // Invoice 7 totals 20 with 5 paid; the customer's TotalMoney of 20 is what deletion later
        // brings to 0.
        seedInvoice(7, "Acme |", "Partially Paid", 20, 5);
        Ui.insert("InvoiceProducts", "InvoiceNumber", 7, "Name", "Paint", "Description", "", "Rate", 10, "Quantity", 2);
        Ui.insert("InvoicePayments", "InvoiceNumber", 7, "ClientName", "Acme |", "PaymentDate_TimeInSec", 1700000000,
                "PaymentDate", "14 Nov 2023", "PaymentAmt", 5, "PaymentNote", "cash");
        NewInvoiceActivity editor = openRow(openList(), 0);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        Ui.menu(editor, R.id.action_download);
        // The file name is the invoice number padded to four digits after "INV-"; receipts use
        // "RPT-" with the same number.
        assertTrue(new File(downloads, "INV-0007.pdf").length() > 0);
        // After the download, a view intent for application/pdf follows with read permission
        // granted on its Uri.
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The stored payment: "No" views its receipt.
        ListView payments = editor.findViewById(R.id.list_payment);
        Ui.tap(payments.getAdapter().getView(0, null, payments).findViewById(R.id.image_receipt));
        Ui.answer(DialogAction.NEGATIVE);
        assertEquals("PDF created in Downloads.", Ui.toast());
        assertTrue(new File(downloads, "RPT-0007.pdf").length() > 0);
        view = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // "Yes" mails it.
        Ui.tap(payments.getAdapter().getView(0, null, payments).findViewById(R.id.image_receipt));
        Ui.answer(DialogAction.POSITIVE);
        // The positive answer starts a chooser whose EXTRA_INTENT holds the mail, addressed to the
        // Email stored for the customer.
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("a@acme.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A payment not saved yet has no receipt.
        payment(editor, "15");
        // 5 stored plus 15 new equals the total of 20, so the status turns Fully Paid before any
        // save.
        assertEquals("Fully Paid", text(editor, R.id.text_paid_status));
        // Position 1 is the new payment of 15, which has no stored row yet.
        Ui.tap(payments.getAdapter().getView(1, null, payments).findViewById(R.id.image_receipt));
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Please save the invoice before making a receipt.", Ui.toast());

        Ui.menu(editor, R.id.action_delete);
        Ui.answer(DialogAction.POSITIVE);
        assertEquals("Invoice deleted.", Ui.toast());
        // Deleting removes the invoice together with its product and payment rows, and the
        // customer's TotalMoney drops from 20 to 0.
        assertEquals(0, Ui.count("Invoices", null) + Ui.count("InvoiceProducts", null) + Ui.count("InvoicePayments", null));
        assertEquals(1, Ui.count("Customers", "Name='Acme |' AND TotalMoney=0"));
        // The screen started after deletion gets "invoices" as its "tab" extra.
        assertEquals("invoices", shadowOf(editor).getNextStartedActivity().getStringExtra("tab"));
    }

    @Test
    public void convertingAnEstimateGivesAnInvoice() throws Exception {
        Ui.insert("Customers", "Name", "Acme", "GraceDayPaymentPeriod", 0, "TotalMoney", 0);
        // Estimate 3 holds one product of 10 x 3 = 30 with shipping 5 for a total of 35, and is
        // not yet invoiced.
        Ui.insert("Estimate", "EstimateNumber", 3, "ClientName", "Acme", "ClientNote", "", "TermAndCondition", "",
                "EstimateDate_TimeInSec", 1700000000, "EstimateDate", "14 Nov 2023", "DiscountPercentage", 0, "DiscountFixedAmt", 0,
                "TaxRate", 0, "IsInvoiced", "N", "TotalProductCost", 35, "TotalDiscountAmt", 0, "TotalShippingAmt", 5, "TotalMoney", 35);
        Ui.insert("EstimateProducts", "EstimateNumber", 3, "Name", "Paint", "Description", "", "Rate", 10, "Quantity", 3);
        // Invoice 1 was deleted; 2 is left, so the next number is 3.
        seedInvoice(2, "Acme", "No Payment", 10, 0);
        // The estimate list's only row is estimate 3, so the tap at position 0 opens it.
        InvoiceMenuActivity menu = openList(R.id.glowButton4);
        ((ListView) menu.findViewById(R.id.list)).performItemClick(null, 0, 0);
        NewEstimateActivity estimate = (NewEstimateActivity) Ui.follow(menu);
        Ui.menu(estimate, R.id.action_convert_to_invoice);
        NewInvoiceActivity editor = (NewInvoiceActivity) Ui.follow(estimate);

        // The highest stored invoice is 2, so 0003 is offered although no invoice 1 exists.
        assertEquals("0003", text(editor, R.id.edit_invoice_number));
        assertEquals("Acme", ((android.widget.Spinner) editor.findViewById(R.id.spinner_client)).getSelectedItem());
        assertEquals(1, ((ListView) editor.findViewById(R.id.list_item)).getAdapter().getCount());
        assertEquals("$35.00", text(editor, R.id.text_total_amount));
        assertEquals("No Payment", text(editor, R.id.text_paid_status));
        Ui.menu(editor, R.id.action_save);
        // Saving keeps the estimate's total of 35 and marks the estimate with IsInvoiced 'Y'.
        assertEquals(1, Ui.count("Invoices", "InvoiceNumber=3 AND ClientName='Acme' AND TotalMoney=35 AND PaidStatus='No Payment'"));
        assertEquals(1, Ui.count("Estimate", "EstimateNumber=3 AND IsInvoiced='Y'"));
    }

    @Test
    public void paidStatusComparesWholeCents() throws Exception {
        Ui.insert("Customers", "Name", "Acme", "GraceDayPaymentPeriod", 0, "TotalMoney", 0);
        // Started without a list; Acme is the only customer to pick.
        NewInvoiceActivity editor = Ui.start(NewInvoiceActivity.class);
        item(editor, "A", "0.1", "1");
        item(editor, "B", "0.2", "1");
        assertEquals("No Payment", text(editor, R.id.text_paid_status));
        payment(editor, "0.1");
        assertEquals("Partially Paid", text(editor, R.id.text_paid_status));
        // The payment row opens the picker again: 0.3 paid against items of 0.1 + 0.2, whose
        // doubles differ while their cents do not.
        ((ListView) editor.findViewById(R.id.list_payment)).performItemClick(null, 0, 0);
        // As doubles, 0.1 + 0.2 is 0.30000000000000004, above the 0.3 paid; in cents it is 10 + 20
        // = 30, equal to 30 paid, which is the comparison these assertions expect.
        fill(editor, R.id.edit_payment_amt, "0.3");
        assertEquals("Fully Paid", text(editor, R.id.text_paid_status));
        assertEquals("$0.00", text(editor, R.id.text_balance_amount));
    }

    @Test
    public void commaLocaleEditsSaveAndAnUnreadableDateIsRefused() throws Exception {
        Ui.insert("Customers", "Name", "Acme", "GraceDayPaymentPeriod", 0, "TotalMoney", 0);
        Ui.insert("Products", "Name", "Paint", "Rate", 2.5);
        // Locale.setDefault is process-wide, so the old default is restored in finally to keep it
        // from reaching later tests.
        Locale locale = Locale.getDefault();
        try {
            NewInvoiceActivity editor = Ui.start(NewInvoiceActivity.class);
            item(editor, "Paint", "2.5", "2");
            payment(editor, "1.5");
            // Under a decimal comma, a line item, a payment and a stored product save as reopened.
            Locale.setDefault(Locale.GERMANY);
            ((ListView) editor.findViewById(R.id.list_item)).performItemClick(null, 0, 0);
            // Under Locale.GERMANY the decimal separator is a comma; the picker finishing means
            // the unchanged values it reopened with were accepted on save.
            assertTrue(fill(editor).isFinishing());
            ((ListView) editor.findViewById(R.id.list_payment)).performItemClick(null, 0, 0);
            assertTrue(fill(editor).isFinishing());
            // Named like the stored product and passed as "data", so the product editor works on
            // an existing item, as the "Item updated." toast confirms.
            LineItem product = new LineItem();
            product.name = "Paint";
            product.quantity = 2.5;
            Activity productEditor = Ui.start(NewItemActivity.class, new Intent(editor, NewItemActivity.class).putExtra("data", product));
            Ui.menu(productEditor, R.id.action_save);
            Ui.answer(DialogAction.POSITIVE);
            assertEquals("Item updated.", Ui.toast());

            // A payment date in the month names of another language than the phone's now is refused.
            ((ListView) editor.findViewById(R.id.list_payment)).performItemClick(null, 0, 0);
            // The picker opens while German is still the default, and the default becomes US
            // before its save.
            Activity picker = Ui.follow(editor);
            Locale.setDefault(Locale.US);
            Ui.menu(picker, R.id.action_save);
            // getError() may be null; String.valueOf then yields "null" and a failed assertion
            // instead of a NullPointerException.
            assertEquals("Payment date is required.", String.valueOf(((EditText) picker.findViewById(R.id.edit_paymentDate)).getError()));
            assertFalse(picker.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void badInputSavesNothing() {
        // No customer row exists yet, so the first reported problem is the missing client.
        NewInvoiceActivity editor = Ui.start(NewInvoiceActivity.class);
        Ui.menu(editor, R.id.action_save);
        assertEquals("Please select a client.", Ui.toast());

        Ui.insert("Customers", "Name", "Acme", "GraceDayPaymentPeriod", 0, "TotalMoney", 0);
        // A new editor after the customer row is added; now the missing item is reported first.
        editor = Ui.start(NewInvoiceActivity.class);
        Ui.menu(editor, R.id.action_save);
        assertEquals("Please add at least one item.", Ui.toast());

        Ui.tap(editor.findViewById(R.id.add_payment_button));
        // Started from the intent the editor queued, with no result handed back, so only the
        // picker's own checks run.
        PaymentPickerActivity picker = Ui.start(PaymentPickerActivity.class, shadowOf(editor).getNextStartedActivity());
        Ui.menu(picker, R.id.action_save);
        assertEquals("Enter a payment amount above 0.", ((EditText) picker.findViewById(R.id.edit_payment_amt)).getError().toString());
        assertTrue(!picker.isFinishing());
        // None of the refused saves left an invoice row.
        assertEquals(0, Ui.count("Invoices", null));
    }
}
