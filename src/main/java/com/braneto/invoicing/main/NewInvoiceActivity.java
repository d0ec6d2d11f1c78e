/*
 * Builds or edits one invoice on an Android screen. Its line items and payments live in two lists,
 * shown by the inner adapters, and every change to those lists or to the four amount fields
 * recomputes subtotal, discount, tax, total, paid amount and paid status. onCreate fills the form
 * from the intent: a stored invoice, an estimate being converted, or nothing for a new invoice.
 * loadInvoiceData then reads the clients from SQLite, and for a stored invoice also its items and
 * payments. Picker results arrive in onActivityResult, and the menu validates and saves, deletes,
 * calls the client, or has generatePdf draw the invoice or a single-payment receipt with iText
 * from the figures recalculateTotals leaves in the fields.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Adjustment;
import com.braneto.invoicing.model.Client;
import com.braneto.invoicing.model.Invoice;
import com.braneto.invoicing.model.LineItem;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Creates or edits a single invoice: items, payments, live totals and paid status, database save,
 * PDF export, email, phone call, and a receipt PDF for one stored payment. It follows
 * NewEstimateActivity and calls that class's shared helpers.
 */
public class NewInvoiceActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    // ReceiptDialogCallback reaches these five through PaymentAdapter.activity.
    DatabaseHelper dbHelper;
    /**
     * Shared connection handle, reassigned by every method that opens the database. Each such
     * method opens and closes it itself, so no two of those uses may overlap.
     */
    SQLiteDatabase database;
    /**
     * The same list object the PaymentAdapter shows. Loads, picker results and the paid sum all
     * read and change it in place.
     */
    ArrayList<Adjustment> payments;
    /**
     * Holds the number and customer name as last stored. saveInvoice updates both after a write,
     * and the delete action, the toolbar title and the PDFs read them.
     */
    Invoice invoice;
    /**
     * The customer whose grace days, phone number, email and address are used. It follows the
     * spinner selection and is set again by a successful save.
     */
    Client client;

    /**
     * One picker serves both date fields; onCreate starts it at today's date.
     */
    private DatePickerDialog datePicker;
    /**
     * Filled by loadInvoiceData in ascending name order. Position i here is entry i of the
     * spinner, which validateForm, saveInvoice and the spinner listener all rely on.
     */
    private ArrayList<Client> clients;
    private SearchableSpinner clientSpinner;
    /**
     * Built in onCreate; shown and dismissed by loadInvoiceData around its database reads.
     */
    private MaterialDialog progressDialog;
    /**
     * Read from the MyCurrency table and defaulting to "$". It prefixes every screen amount and
     * the PDF's total and balance.
     */
    private String currencySymbol;
    /**
     * Base64 logo text from the Logo table. An empty string means drawInfoBlock places no logo.
     */
    private String logoImage;
    // True for an invoice opened from the list, and after a save. A new or converted invoice is
    // not stored yet, so only it gets the grace-day due date and only a stored one shows the
    // download, email, call and delete actions.
    private boolean isStored;
    // Set when convert-to-invoice opened this screen; the save marks that estimate invoiced.
    private Long estimateNumber;

    private EditText invoiceNumberInput;
    private EditText discountPercentInput;
    private EditText discountFixedInput;
    private EditText shippingInput;
    private EditText taxRateInput;
    private EditText clientNoteInput;
    private EditText termsInput;
    private EditText invoiceDateInput;
    private EditText dueDateInput;

    private ListView itemList;
    private ListView paymentList;
    private ArrayList<LineItem> items;
    private InvoiceItemAdapter itemAdapter;
    private PaymentAdapter paymentAdapter;

    private TextView subtotalView;
    private TextView discountView;
    private TextView shippingView;
    private TextView taxView;
    private TextView totalView;
    private TextView paidView;
    private TextView balanceView;
    private TextView statusView;

    private Toolbar toolbar;

    /**
     * Created afresh by each generatePdf run and used by every drawing helper, so those helpers
     * only work when called from within generatePdf.
     */
    private BaseFont regularFont;
    private BaseFont boldFont;
    /**
     * Counts the pages already numbered in the current PDF. generatePdf resets it to 0 and
     * drawPageNumber increments it after each page.
     */
    private int pageCount = 0;

    // Set by recalculateTotals; the save and the PDFs use the same figures the screen shows.
    private double subtotal;
    private double discountAmt;
    private double shippingAmt;
    private double taxAmt;
    private double totalAmt;
    private double paidAmt;

    public NewInvoiceActivity()
    {
        // Built once per activity instance. Each database use opens its own connection through it
        // and closes that connection again.
        dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    }

    /**
     * Reads a single-value setting. Like every settings read it walks from the last row to the
     * first, so the first row's value is kept; an empty table keeps the given default.
     */
    private String readSetting(String table, String column, String value)
    {
        // Reassigns the shared database field and closes it before returning, so this must not run
        // while another method still uses that field.
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(table, new String[] { column }, null, null, null, null, null);
        cursor.moveToLast();
        while( ! cursor.isBeforeFirst())
        {
            value = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();
        database.close();
        return value;
    }

    public void loadInvoiceData()
    {
        // Shown here and dismissed at the end of this method, after all reads and the first
        // refresh.
        progressDialog.show();

        database = dbHelper.getWritableDatabase();
        // The query sorts names descending and the loop walks from the last row upward, so clients
        // and the spinner end up in ascending name order.
        Cursor cursor = database.query("Customers", new String[] { "Name", "Email", "Address1", "Address2",
                "City", "State", "Postcode", "Country", "ContactNo", "GraceDayPaymentPeriod" },null, null, null, null, "Name desc");

        // Sized from the row count. Each name is written at index clients.size() before the client
        // is added, so the array and list indexes match.
        String[] clientNames = new String[cursor.getCount()];
        int selectedClientIndex = 0;
        // Cleared so a repeated call rebuilds the client list from scratch.
        clients.clear();
        cursor.moveToLast();
        while (!cursor.isBeforeFirst())
        {
            Client client = new Client();
            client.name = cursor.getString(0);
            client.email = cursor.getString(1);
            client.address1 = cursor.getString(2);
            client.address2 = cursor.getString(3);
            client.city = cursor.getString(4);
            client.state = cursor.getString(5);
            client.postcode = cursor.getString(6);
            client.country = cursor.getString(7);
            client.contactNo = cursor.getString(8);
            client.graceDayPaymentPeriod = cursor.getInt(9);

            // The invoice's customer is found by trimmed name; with no match the first one is
            // selected.
            if (invoice.customer.trim().equals(client.name.trim()))
                selectedClientIndex = clients.size();

            clientNames[clients.size()] = client.name;
            clients.add(client);
            cursor.moveToPrevious();
        }
        cursor.close();

        // With an empty customer table the spinner gets no adapter and reports position −1, which
        // validateForm turns into the client-required message.
        if (clients.size() > 0)
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_simple_spinner_item, clientNames);
            clientSpinner.setAdapter(adapter);
            clientSpinner.setSelection(selectedClientIndex);
            // client is set here as well as in the spinner listener, so that applyGraceDays below
            // already sees the chosen customer.
            client = clients.get(selectedClientIndex);
            applyGraceDays();
        }

        // Only a stored invoice has rows to read. A converted estimate brings its items through
        // the intent, and a new invoice starts with none.
        if (isStored)
        {
            // Items come back in ascending name order. Column 2 (Rate) holds the quantity field
            // and column 3 (Quantity) the unitPrice field, as the save writes them.
            cursor = database.rawQuery("SELECT Name,Description,Rate,Quantity FROM InvoiceProducts WHERE InvoiceNumber=? order by Name desc", new String[] { invoice.number.toString() });
            cursor.moveToLast();
            while (!cursor.isBeforeFirst())
            {
                LineItem item = new LineItem();
                item.name = cursor.getString(0);
                item.unit = cursor.getString(1);
                item.quantity = cursor.getDouble(2);
                item.unitPrice = cursor.getDouble(3);
                items.add(item);
                cursor.moveToPrevious();
            }
            cursor.close();

            // Payments come back oldest first.
            cursor = database.rawQuery("SELECT PaymentDate_TimeInSec,PaymentAmt,PaymentNote FROM InvoicePayments WHERE InvoiceNumber=? order by PaymentDate_TimeInSec desc", new String[] { invoice.number.toString() });
            cursor.moveToLast();
            while (!cursor.isBeforeFirst())
            {
                Adjustment payment = new Adjustment();
                // The payment date comes from the seconds column and is kept as it is stored;
                // saveInvoice writes it back unchanged.
                payment.createdAt = cursor.getInt(0);
                payment.amount = cursor.getDouble(1);
                payment.description = cursor.getString(2);
                payments.add(payment);
                cursor.moveToPrevious();
            }
            cursor.close();
        }
        // Closed once here, after the client read and both optional reads.
        database.close();

        // Redraws both lists and computes the first totals from what was just loaded.
        refreshLists();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * An invoice not stored yet falls due the selected client's grace days after the invoice
     * date. Example: 1 Mar 2024 with 30 grace days gives 31 Mar 2024.
     */
    private void applyGraceDays()
    {
        // A stored invoice keeps its saved due date, and with no client there are no grace days to
        // apply.
        if (isStored || client == null)
            return;

        // The same pattern the date fields are filled, picked and saved with, so the text converts
        // both ways.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        try
        {
            Calendar dueDate = Calendar.getInstance();
            // An unparsable invoice date throws before the due date is touched, so the due field
            // keeps its old value.
            dueDate.setTime(dateFormat.parse(invoiceDateInput.getText().toString()));
            // Calendar.add rolls over month and year ends, so a late-month date plus 30 days lands
            // in the next month, and in December in the next year.
            dueDate.add(Calendar.DAY_OF_MONTH, client.graceDayPaymentPeriod);
            dueDateInput.setText(dateFormat.format(dueDate.getTime()));
        }
        catch (ParseException e)
        {
        }
    }

    private void refreshLists()
    {
        // The adapters are notified first so the rows match the lists. The totals are then
        // recomputed from those same lists, and the list heights are refitted last through
        // NewEstimateActivity's helper.
        itemAdapter.notifyDataSetChanged();
        paymentAdapter.notifyDataSetChanged();
        recalculateTotals();
        NewEstimateActivity.fitListViewHeight(itemList);
        NewEstimateActivity.fitListViewHeight(paymentList);
    }

    private static double parseOrZero(EditText input)
    {
        // Empty or unparsable inputs count as 0 during live recalculation. validateForm rejects
        // them before a save.
        try
        {
            return Double.parseDouble(input.getText().toString());
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    private String money(double amount)
    {
        // The sign goes before the symbol, so -12.5 shows "-$12.50".
        return (amount < 0 ? "-" : "") + currencySymbol + FormatUtils.formatMoney(Math.abs(amount));
    }

    public void recalculateTotals()
    {
        // Every figure is rebuilt from the two lists and the four inputs; nothing carries over
        // from an earlier call.
        subtotal = 0;
        for (LineItem item : items)
            subtotal += item.getLineTotal();

        // The estimate's discount rule: a percentage above zero overrides the fixed amount, and a
        // non-positive fixed amount becomes 0. Example: 10% of 250 gives 25.
        double discountPercentage = parseOrZero(discountPercentInput);
        discountAmt = parseOrZero(discountFixedInput);
        if (discountPercentage > 0)
            discountAmt = subtotal * (discountPercentage / 100);
        else if (!(discountAmt > 0))
            discountAmt = 0;

        // Shipping is added after the discount and is not taxed.
        shippingAmt = parseOrZero(shippingInput);
        // Tax applies to the discounted subtotal. Example: (250 − 25) × 8% = 18.
        taxAmt = (subtotal - discountAmt) * parseOrZero(taxRateInput) / 100;
        // Continuing the example with 10 shipping: 225 + 10 + 18 = 253.
        totalAmt = (subtotal - discountAmt) + shippingAmt + taxAmt;

        // Payments are summed as entered, so an overpayment makes the balance shown below
        // negative, and money() prints it with a leading minus.
        paidAmt = 0;
        for (Adjustment payment : payments)
            paidAmt += payment.amount;

        subtotalView.setText(money(subtotal));
        discountView.setText(money(discountAmt));
        shippingView.setText(money(shippingAmt));
        taxView.setText(money(taxAmt));
        totalView.setText(money(totalAmt));
        paidView.setText(money(paidAmt));
        // Balance example: a total of 253 with 100 paid shows 153.00 after the currency symbol.
        balanceView.setText(money(totalAmt - paidAmt));
        statusView.setText(paidStatus());
    }

    /**
     * The values InvoiceListAdapter colours and the list filters on. Amounts are compared in whole
     * cents, so payments of 0.10 and 0.20 settle items of 0.10 and 0.20 although the double sums
     * differ.
     */
    private String paidStatus()
    {
        // Rounding to whole cents happens before each comparison. A paid amount of zero, a
        // negative one, or one under half a cent gives "No Payment". Paying exactly the total or
        // more, an overpayment included, gives "Fully Paid".
        if (Math.round(paidAmt * 100) <= 0)
            return "No Payment";
        else if (Math.round(paidAmt * 100) >= Math.round(totalAmt * 100))
            return "Fully Paid";
        else
            return "Partially Paid";
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // The save parses this text with "dd MMM yyyy".
        String date = dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year;
        // The tag is the one passed to show by the date field listeners in onCreate. Any tag other
        // than "invoice_date" fills the due date.
        if (view.getTag().equals("invoice_date"))
        {
            // Changing the invoice date moves an unsaved invoice's due date along with it; picking
            // the due date directly does not.
            invoiceDateInput.setText(date);
            applyGraceDays();
        }
        else
            dueDateInput.setText(date);
    }

    /**
     * A field must hold a number of 0 or more. Otherwise it shows the message and the form stops.
     */
    private boolean checkAmount(EditText input, int message)
    {
        try
        {
            // Negative numbers and NaN fail this test. Empty or non-numeric text throws, is caught
            // below and falls through to the same error.
            if (Double.parseDouble(input.getText().toString()) >= 0)
            {
                input.setError(null);
                return true;
            }
        }
        catch (NumberFormatException ex)
        {
        }
        input.setError(getResources().getString(message));
        return false;
    }

    public boolean validateForm()
    {
        boolean valid = true;

        // A missing number only clears valid, so the checks below still run. Every other failure
        // returns false at once.
        if (invoiceNumberInput.getText().toString().trim().length() == 0)
        {
            invoiceNumberInput.setError(getResources().getString(R.string.invoice_number_required));
            valid = false;
        }
        else
            invoiceNumberInput.setError(null);

        // Both discount fields must parse here, before the next check reads them through
        // parseOrZero.
        if (!checkAmount(discountPercentInput, R.string.valid_discount_percentage_required)
                || !checkAmount(discountFixedInput, R.string.valid_discount_fixedamt_required))
            return false;

        // Only one discount kind may be non-zero. recalculateTotals would otherwise use the
        // percentage and ignore the fixed amount.
        if (parseOrZero(discountPercentInput) > 0 && parseOrZero(discountFixedInput) > 0)
        {
            Toast.makeText(this, getResources().getString(R.string.select_both_dp_df), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!checkAmount(shippingInput, R.string.valid_shipping_amt_required)
                || !checkAmount(taxRateInput, R.string.valid_tax_rate_required))
            return false;

        // The due date is not checked here. saveInvoice parses it and shows any parse error as a
        // toast.
        if (invoiceDateInput.getText().toString().trim().length() == 0)
        {
            Toast.makeText(this, getResources().getString(R.string.invoice_date_required), Toast.LENGTH_LONG).show();
            return false;
        }

        // −1 is AdapterView's position when nothing is selected, as happens with an empty customer
        // table.
        if (clientSpinner.getSelectedItemPosition() == -1)
        {
            Toast.makeText(this, getResources().getString(R.string.client_required), Toast.LENGTH_LONG).show();
            return false;
        }

        if (items.size() == 0)
        {
            Toast.makeText(this, getResources().getString(R.string.items_required), Toast.LENGTH_LONG).show();
            return false;
        }

        return valid;
    }

    /**
     * Writes the invoice with its items and payments. The Invoices row follows InvoiceListFragment's
     * field convention. As on the estimate, TotalProductCost and TotalMoney both get the invoice
     * total; TotalClientPayment gets the sum of the payments.
     */
    private void saveInvoice(int successMessage)
    {
        // Recomputing first makes the stored figures match the current inputs and lists.
        recalculateTotals();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        // validateForm has already ruled out position −1, so this index is in range.
        Client selectedClient = clients.get(clientSpinner.getSelectedItemPosition());

        database = dbHelper.getWritableDatabase();
        try
        {
            // Leading zeros are dropped, so "0042" is stored as 42. Non-numeric text throws
            // NumberFormatException before any insert and ends in the toast below.
            long number = Long.parseLong(invoiceNumberInput.getText().toString().trim());

            ContentValues invoiceValues = new ContentValues();
            invoiceValues.put("InvoiceNumber", number);
            invoiceValues.put("ClientName", selectedClient.name);
            invoiceValues.put("ClientNote", clientNoteInput.getText().toString());
            invoiceValues.put("TermAndCondition", termsInput.getText().toString());
            // Seconds since the epoch: the parsed midnight in the device time zone, in
            // milliseconds, divided by 1000.
            invoiceValues.put("InvoiceDate_TimeInSec", dateFormat.parse(invoiceDateInput.getText().toString()).getTime() / 1000);
            invoiceValues.put("InvoiceDate", invoiceDateInput.getText().toString());
            invoiceValues.put("InvoiceDueDate_TimeInSec", dateFormat.parse(dueDateInput.getText().toString()).getTime() / 1000);
            invoiceValues.put("InvoiceDueDate", dueDateInput.getText().toString());
            // validateForm has checked these fields already. The raw text is parsed here, not
            // through parseOrZero's fallback to 0.
            invoiceValues.put("DiscountPercentage", Double.parseDouble(discountPercentInput.getText().toString()));
            invoiceValues.put("DiscountFixedAmt", Double.parseDouble(discountFixedInput.getText().toString()));
            invoiceValues.put("TaxRate", Double.parseDouble(taxRateInput.getText().toString()));
            // The status and all sums come from the recalculation at the top of this method.
            invoiceValues.put("PaidStatus", paidStatus());
            invoiceValues.put("TotalClientPayment", paidAmt);
            invoiceValues.put("TotalProductCost", totalAmt);
            invoiceValues.put("TotalDiscountAmt", discountAmt);
            invoiceValues.put("TotalShippingAmt", shippingAmt);
            invoiceValues.put("TotalMoney", totalAmt);
            // insertOrThrow raises an SQLException on failure, and the catch below turns it into a
            // toast.
            database.insertOrThrow("Invoices", null, invoiceValues);

            for (LineItem item : items)
            {
                ContentValues productValues = new ContentValues();
                productValues.put("InvoiceNumber", number);
                productValues.put("Name", item.name);
                // The estimate's column convention: Rate receives quantity and Quantity receives
                // unitPrice.
                productValues.put("Description", item.unit);
                productValues.put("Rate", item.quantity);
                productValues.put("Quantity", item.unitPrice);
                database.insertOrThrow("InvoiceProducts", null, productValues);
            }

            // Each payment row repeats the client name and stores the date twice, as a number and
            // as formatted text.
            for (Adjustment payment : payments)
            {
                ContentValues paymentValues = new ContentValues();
                paymentValues.put("InvoiceNumber", number);
                paymentValues.put("ClientName", selectedClient.name);
                paymentValues.put("PaymentDate_TimeInSec", payment.createdAt);
                paymentValues.put("PaymentDate", dateFormat.format(payment.getCreatedAt()));
                paymentValues.put("PaymentAmt", payment.amount);
                paymentValues.put("PaymentNote", payment.description);
                database.insertOrThrow("InvoicePayments", null, paymentValues);
            }

            // Only a screen opened through convert-to-invoice carries an estimate number.
            if (estimateNumber != null)
                database.execSQL("UPDATE Estimate SET IsInvoiced='Y' WHERE EstimateNumber=?", new Object[] { estimateNumber });

            // A client's TotalMoney is the sum of its invoices' TotalMoney. Both the invoice's
            // earlier client and the one saved now are refreshed.
            database.execSQL("UPDATE Customers SET TotalMoney=(SELECT IFNULL(SUM(TotalMoney),0) FROM Invoices WHERE ClientName=Customers.Name) WHERE Name IN (?,?)",
                    new Object[] { invoice.customer, selectedClient.name });

            // The in-memory invoice now mirrors the stored row, so deletion, the call, email and
            // download actions, and the PDFs use the saved number and customer.
            invoice.number = number;
            invoice.customer = selectedClient.name;
            client = selectedClient;
            isStored = true;
            // Rebuilds the menu so onCreateOptionsMenu runs again and shows the stored-only
            // actions.
            invalidateOptionsMenu();
            Toast.makeText(this, getResources().getString(successMessage), Toast.LENGTH_LONG).show();
        }
        catch (Exception sqlEx)
        {
            // Parse, number-format and SQL errors all end here, and the exception's message is
            // shown as it is.
            Toast.makeText(this, sqlEx.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Closed whether or not the save succeeded.
        database.close();
    }

    /**
     * Works on the database field as already opened, so the caller opens it before this call and
     * closes it afterwards. Items and payments are removed by invoice number in the same way as
     * the invoice row.
     */
    private void deleteInvoiceRows(String number)
    {
        database.delete("Invoices", "InvoiceNumber=?", new String[] { number });
        database.delete("InvoiceProducts", "InvoiceNumber=?", new String[] { number });
        database.delete("InvoicePayments", "InvoiceNumber=?", new String[] { number });
    }

    private void showInvoiceList()
    {
        // Back, home, delete and an override all return to the invoices tab, clearing the
        // activities above it.
        Intent intent = new Intent(this, InvoiceMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "invoices");
        startActivity(intent);
        finish();
    }

    private void confirm(int title, int content, MaterialDialog.ButtonCallback callback)
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        builder.content(content);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        // The dialog cannot be dismissed by back or an outside tap. Only its buttons close it, and
        // only OK runs the callback's onPositive.
        builder.cancelable(false);
        builder.negativeColorRes(R.color.colorAccent);
        builder.positiveColorRes(R.color.colorAccent);
        builder.callback(callback);
        builder.show();
    }

    private void openPdf(String filePath)
    {
        Toast.makeText(this, getResources().getString(R.string.pdf_created), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider". It has to match the provider the
        // app declares, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(filePath));
        intent.setDataAndType(fileUri, "application/pdf");
        // NO_HISTORY keeps the viewer off the back stack, and the read grant lets the viewer open
        // the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 returns an item from ItemPickerActivity and 2 a payment from
        // PaymentPickerActivity. Only a row click sends a position, so −1 means a new entry.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            LineItem item = (LineItem) data.getSerializableExtra("data");
            int pos = data.getIntExtra("position", -1);
            if (pos > -1)
                items.set(pos, item);
            else
                items.add(item);
        }
        else if (requestCode == 2 && resultCode == RESULT_OK)
        {
            Adjustment payment = (Adjustment) data.getSerializableExtra("data");
            int pos = data.getIntExtra("position", -1);
            if (pos > -1)
                payments.set(pos, payment);
            else
                payments.add(payment);
        }
        // Runs for every result. After a cancel it only redraws unchanged lists.
        refreshLists();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        showInvoiceList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invoice);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runtime permission requests exist from API 23; below that, permissions are granted at
        // install.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
        {
            NewEstimateActivity.requestStoragePermissions(this);
            NewEstimateActivity.requestCallPermission(this);
        }

        // Both settings can be read before any view is set up, because readSetting only touches
        // the database.
        currencySymbol = readSetting("MyCurrency", "Currency", "$");
        logoImage = readSetting("Logo", "LogoImage", "");

        // An indeterminate progress dialog the user cannot dismiss.
        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(this);
        progressBuilder.title(R.string.progress_dialog);
        progressBuilder.content(R.string.please_wait);
        progressBuilder.cancelable(false);
        progressBuilder.progress(true, 0);
        progressDialog = progressBuilder.build();

        invoiceNumberInput = (EditText) findViewById(R.id.edit_invoice_number);
        discountPercentInput = (EditText) findViewById(R.id.edit_discount_percentage);
        discountFixedInput = (EditText) findViewById(R.id.edit_discount_fixedamt);
        shippingInput = (EditText) findViewById(R.id.edit_shipping_amt);
        taxRateInput = (EditText) findViewById(R.id.edit_tax_rate);
        clientNoteInput = (EditText) findViewById(R.id.edit_payment_notes);
        termsInput = (EditText) findViewById(R.id.edit_termandconditions);
        invoiceDateInput = (EditText) findViewById(R.id.edit_invoice_date);
        dueDateInput = (EditText) findViewById(R.id.edit_invoice_duedate);

        subtotalView = (TextView) findViewById(R.id.text_subtotal_amount);
        discountView = (TextView) findViewById(R.id.text_discount_amount);
        shippingView = (TextView) findViewById(R.id.text_shipping_amount);
        taxView = (TextView) findViewById(R.id.text_tax_amount);
        totalView = (TextView) findViewById(R.id.text_total_amount);
        paidView = (TextView) findViewById(R.id.text_paid_amount);
        balanceView = (TextView) findViewById(R.id.text_balance_amount);
        statusView = (TextView) findViewById(R.id.text_paid_status);

        Calendar now = Calendar.getInstance();
        // Starts on today's date. The same instance is shown for both date fields under different
        // tags.
        datePicker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePicker.vibrate(false);

        // The adapters hold these same list objects, which are refilled rather than replaced.
        clients = new ArrayList<>();
        items = new ArrayList<>();
        payments = new ArrayList<>();

        // "data" is an Invoice from the list, or from convert-to-invoice together with the
        // estimate's "itemlist" and "estimatenumber".
        invoice = (Invoice) getIntent().getSerializableExtra("data");
        estimateNumber = (Long) getIntent().getSerializableExtra("estimatenumber");
        // An invoice from the list has no estimate number. A converted one carries both extras and
        // has not been saved yet.
        isStored = invoice != null && estimateNumber == null;
        // The converted estimate's items are copied into the empty items list the adapter will
        // show.
        if (getIntent().hasExtra("itemlist"))
            items.addAll((ArrayList<LineItem>) getIntent().getSerializableExtra("itemlist"));

        if (invoice != null)
            toolbar.setTitle(invoice.toDisplayNumber());
        else
        {
            invoice = new Invoice();
            database = dbHelper.getWritableDatabase();
            // MAX over an empty table yields null, which getLong reads as 0. The first invoice
            // therefore gets number 0001.
            Cursor cursor = database.rawQuery("SELECT MAX(InvoiceNumber) FROM Invoices", null);
            cursor.moveToFirst();
            // Example: with invoices up to 41 stored, the new one gets 42.
            invoice.number = cursor.getLong(0) + 1;
            cursor.close();
            database.close();

            // An empty customer name matches no client in loadInvoiceData unless a client's name
            // trims to empty, so the first client is selected.
            invoice.customer = "";
            // The default note and terms come from the invoice settings tables.
            invoice.notes = readSetting("MyInvoiceClientNote", "ClientNote", "");
            invoice.terms = readSetting("MyInvoiceTermAndCondition", "TermAndCondition", "");
            toolbar.setTitle(getResources().getString(R.string.title_activity_new_invoice));
        }

        // InvoiceListFragment's field convention: subtotal holds the discount percentage, tax the
        // fixed discount, lateFee the shipping and discount the tax rate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        // The field shows toPaddedNumber, and saveInvoice parses that same text back with
        // Long.parseLong.
        invoiceNumberInput.setText(invoice.toPaddedNumber());
        // Locale.US keeps '.' as the decimal point, so Double.parseDouble can read the text back.
        // 7.5 becomes "7.50".
        discountPercentInput.setText(String.format(Locale.US, "%.2f", invoice.subtotal));
        discountFixedInput.setText(String.format(Locale.US, "%.2f", invoice.tax));
        shippingInput.setText(String.format(Locale.US, "%.2f", invoice.lateFee));
        taxRateInput.setText(String.format(Locale.US, "%.2f", invoice.discount));
        clientNoteInput.setText(invoice.notes);
        termsInput.setText(invoice.terms);
        // A date of 0 means none is stored, so today's date is shown instead.
        invoiceDateInput.setText(dateFormat.format(invoice.createdAt != 0 ? invoice.getCreatedAt() : now.getTime()));
        dueDateInput.setText(dateFormat.format(invoice.dueAt != 0 ? invoice.getDueAt() : now.getTime()));

        itemList = (ListView) findViewById(R.id.list_item);
        itemAdapter = new InvoiceItemAdapter(this, items);
        itemList.setAdapter(itemAdapter);
        // Tapping a row opens the item picker with that item and its position, so the result
        // replaces the row instead of adding a new one.
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent intent = new Intent(NewInvoiceActivity.this, ItemPickerActivity.class);
                intent.putExtra("data", items.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        paymentList = (ListView) findViewById(R.id.list_payment);
        paymentAdapter = new PaymentAdapter(this, payments);
        paymentList.setAdapter(paymentAdapter);
        // Works like the item list: the payment and its position go to the payment picker, and its
        // result replaces that row.
        paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent intent = new Intent(NewInvoiceActivity.this, PaymentPickerActivity.class);
                intent.putExtra("data", payments.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 2);
            }
        });

        ((FloatingActionButton) findViewById(R.id.add_item_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No position extra is sent, so the picker's result is appended.
                startActivityForResult(new Intent(NewInvoiceActivity.this, ItemPickerActivity.class), 1);
            }
        });

        ((FloatingActionButton) findViewById(R.id.add_payment_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivityForResult(new Intent(NewInvoiceActivity.this, PaymentPickerActivity.class), 2);
            }
        });

        clientSpinner = (SearchableSpinner) findViewById(R.id.spinner_client);
        // Keeps client in step with the spinner. Each change re-applies grace days to an unsaved
        // invoice.
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                client = clients.get(position);
                applyGraceDays();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // The same picker serves both dates; its tag tells onDateSet which field to fill.
        invoiceDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The tag "invoice_date" routes the chosen date to the invoice date field in
                // onDateSet.
                datePicker.show(getFragmentManager(), "invoice_date");
            }
        });

        dueDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any tag other than "invoice_date" fills the due date in onDateSet.
                datePicker.show(getFragmentManager(), "invoice_duedate");
            }
        });

        // Edits to the four amount fields recompute the totals as the user types. An incomplete
        // value such as "." counts as 0 through parseOrZero.
        TextWatcher totalsWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                recalculateTotals();
            }
        };
        // The watchers are attached only after the fields were filled above, so filling them
        // triggered no recalculation. loadInvoiceData computes the first totals through
        // refreshLists.
        discountPercentInput.addTextChangedListener(totalsWatcher);
        discountFixedInput.addTextChangedListener(totalsWatcher);
        shippingInput.addTextChangedListener(totalsWatcher);
        taxRateInput.addTextChangedListener(totalsWatcher);

        // The toolbar becomes the action bar with an up arrow, whose tap arrives in
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Runs last because it needs the spinner, both adapters and every total view set up above.
        loadInvoiceData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_new_invoice, menu);

        // The call, download, email and delete actions appear only for a stored invoice. A save
        // reaches this again through invalidateOptionsMenu.
        if (isStored)
        {
            menu.findItem(R.id.action_clientphonecall).setVisible(true);
            menu.findItem(R.id.action_download).setVisible(true);
            menu.findItem(R.id.action_email).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_save)
        {
            // validateForm has already shown its own messages, and returning false leaves the form
            // as it is.
            if (!validateForm())
                return false;

            // Item names must be unique within one invoice.
            HashSet<String> uniqueItems = new HashSet<>();
            for (LineItem item1 : items)
            {
                // HashSet.add returns false for a name already seen. Names are compared exactly,
                // so differences in case or spacing pass.
                if (!uniqueItems.add(item1.name))
                {
                    Toast.makeText(this, getResources().getString(R.string.duplicate_prod_name), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            // Only the fixed discount is checked against the item total. A discount equal to the
            // total is allowed.
            recalculateTotals();
            // Example: items totalling 100 with a fixed discount of 120 are refused, while 100
            // passes. parseDouble cannot throw here because validateForm checked the field.
            if (subtotal < Double.parseDouble(discountFixedInput.getText().toString()))
            {
                Toast.makeText(this, getResources().getString(R.string.discounted_amt_over_subtotal), Toast.LENGTH_LONG).show();
                return false;
            }

            // When an invoice with this number is stored, the user confirms before it is replaced
            // with its items and payments. Otherwise a plain insert follows.
            final String number = invoiceNumberInput.getText().toString().trim();
            database = dbHelper.getWritableDatabase();
            // Re-saving a stored invoice under its own number finds its own row here, so that save
            // goes through the override confirmation.
            Cursor cursor = database.rawQuery("SELECT InvoiceNumber FROM Invoices WHERE InvoiceNumber=?", new String[] { number });
            boolean duplicateRecordExist = cursor.getCount() > 0;
            cursor.close();
            database.close();

            if (duplicateRecordExist)
            {
                confirm(R.string.override_item, R.string.override_confirm, new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // The old invoice, its items and its payments are removed first, because
                        // saveInvoice only inserts.
                        database = dbHelper.getWritableDatabase();
                        deleteInvoiceRows(number);
                        database.close();
                        saveInvoice(R.string.invoice_updated_successful);
                        // After an override the screen returns to the invoice list. A first insert
                        // stays open, now showing the stored-only actions.
                        showInvoiceList();
                    }
                });
            }
            else
                saveInvoice(R.string.invoice_inserted_successful);

            return true;
        }
        else if (id == R.id.action_delete)
        {
            confirm(R.string.delete, R.string.delete_item, new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    database = dbHelper.getWritableDatabase();
                    // Removes the three row sets, then recomputes the customer's TotalMoney
                    // without this invoice.
                    deleteInvoiceRows(invoice.number.toString());
                    database.execSQL("UPDATE Customers SET TotalMoney=(SELECT IFNULL(SUM(TotalMoney),0) FROM Invoices WHERE ClientName=Customers.Name) WHERE Name=?",
                            new Object[] { invoice.customer });
                    database.close();
                    Toast.makeText(NewInvoiceActivity.this, getResources().getString(R.string.invoice_deleted_successful), Toast.LENGTH_LONG).show();
                    showInvoiceList();
                }
            });
        }
        else if (id == R.id.action_clientphonecall)
        {
            confirm(R.string.do_this_action_question, R.string.confirm_this_action_question, new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    // The number is the stored ContactNo of the selected customer.
                    if (client.contactNo == null || client.contactNo.equals(""))
                        Toast.makeText(NewInvoiceActivity.this, getResources().getString(R.string.no_client_phoneno), Toast.LENGTH_LONG).show();
                    else if (ContextCompat.checkSelfPermission(NewInvoiceActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + client.contactNo)));
                    else
                        Toast.makeText(NewInvoiceActivity.this, getResources().getString(R.string.callphone_access_not_granted), Toast.LENGTH_LONG).show();
                }
            });
        }
        else if (id == R.id.action_download)
        {
            // The receipt argument is null, so the invoice itself is drawn, in a file named by its
            // display number.
            String filePath = generatePdf(invoice.toDisplayNumber() + ".pdf", null);
            // An empty path means no file was written.
            if (filePath.length() != 0)
                openPdf(filePath);
            else
                Toast.makeText(this, getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.action_email)
        {
            String filePath = generatePdf(invoice.toDisplayNumber() + ".pdf", null);
            if (filePath.length() != 0)
            {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The recipient is the selected client's stored email.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { client.email });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.invoice_email_subject), invoice.toPaddedNumber()));
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invoice_email_text), displayName(client.name), invoice.toDisplayNumber()));
                sendIntent.setType("text/plain");
                // The PDF is attached as a content URI from the same FileProvider authority that
                // openPdf uses.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(filePath)));
                // The chooser lets the user pick which app sends the message.
                startActivity(Intent.createChooser(sendIntent, "Send Email"));
            }
            else
                Toast.makeText(this, getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
        }
        else if (id == android.R.id.home)
        {
            showInvoiceList();
            return true;
        }

        // Delete, call, download and email fall through here after starting their work, and the
        // superclass handles any other item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * When a name contains '|', only its second '|'-separated part is shown, as on the estimate.
     */
    private static String displayName(String name)
    {
        // The limit −1 keeps empty parts, so "A|" shows an empty name, and a name without '|' is
        // only trimmed. Example: "A | B | C" shows "B".
        return name.contains("|") ? name.split("\\|", -1)[1].trim() : name.trim();
    }

    /**
     * The receipt for one stored payment, written as RPT-<number>.pdf. ReceiptDialogCallback passes
     * the payment row's date, amount and note texts.
     */
    String generateReceiptPdf(String date, String amount, String note)
    {
        // The array holds date, amount and note in that order, and generatePdf reads them as
        // receipt[0], receipt[1] and receipt[2].
        return generatePdf(invoice.toReportNumber() + ".pdf", new String[] { date, amount, note });
    }

    /**
     * Writes the invoice, or with receipt set the receipt for one payment, to the public Downloads
     * folder, replacing an earlier file of the same name. Returns the path, or "" on any failure.
     */
    private String generatePdf(String filename, String[] receipt)
    {
        // Numbering restarts for each file, since one activity can write several PDFs.
        pageCount = 0;
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + filename;
        Document pdfDoc = new Document();
        PdfWriter pdfWriter = null;
        // The form's "dd MMM yyyy" dates are parsed again and printed in this month-first pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");

        try
        {
            // Standard Helvetica in the Windows-1252 encoding, not embedded in the file.
            boldFont = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "Cp1252", false);
            regularFont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);

            // Opening the output stream creates the file at filePath, or truncates it if it
            // exists.
            pdfWriter = PdfWriter.getInstance(pdfDoc, new FileOutputStream(filePath));
            pdfDoc.addAuthor(getResources().getString(R.string.pdf_author));
            pdfDoc.addCreationDate();
            pdfDoc.addProducer();
            pdfDoc.addTitle(receipt == null ? invoice.toDisplayNumber() : invoice.toReportNumber());
            // US Letter, 612 × 792 points, set before open() so the first page uses it.
            pdfDoc.setPageSize(PageSize.LETTER);
            pdfDoc.open();
            PdfContentByte cb = pdfWriter.getDirectContent();

            // Recomputing first makes the PDF figures match the current form.
            recalculateTotals();
            ArrayList<String[]> totals = new ArrayList<>();
            int currentY;

            if (receipt == null)
            {
                String[][] details = {
                        { getResources().getString(R.string.invoice) + " #:", invoice.toPaddedNumber() },
                        { getResources().getString(R.string.invoice_date) + ":", dateFormat.format(new SimpleDateFormat("dd MMM yyyy").parse(invoiceDateInput.getText().toString())) },
                        { getResources().getString(R.string.invoice_due_date) + ":", dateFormat.format(new SimpleDateFormat("dd MMM yyyy").parse(dueDateInput.getText().toString())) } };

                // Each page repeats the info block and the table header and holds 19 rows, from
                // y = 525 down to 75.
                currentY = 0;
                for (int i = 0; i < items.size(); i++)
                {
                    // A page starts before the first row and whenever the last row was drawn at y
                    // = 50 or lower, that is, below 75. Every page except the last gets its number
                    // before newPage.
                    if (i == 0 || currentY < 75)
                    {
                        if (i != 0)
                        {
                            drawPageNumber(cb);
                            pdfDoc.newPage();
                        }
                        drawInfoBlock(cb, getResources().getString(R.string.invoice_capitalized), details);
                        drawTableHeader(cb);
                        currentY = 525;
                    }
                    drawItemRow(cb, i, currentY);
                    // Rows are 25 points apart: the first at 525, the nineteenth at 75, and the
                    // twentieth goes to a new page.
                    currentY -= 25;
                }

                totals.add(new String[] { getResources().getString(R.string.subtotal), FormatUtils.formatMoney(subtotal) });
                // Discount and shipping rows appear only when positive. The tax row always
                // appears, with its rate in parentheses after the label.
                if (discountAmt > 0)
                    totals.add(new String[] { getResources().getString(R.string.discount), "(-) " + FormatUtils.formatMoney(discountAmt) });
                if (shippingAmt > 0)
                    totals.add(new String[] { getResources().getString(R.string.shipping), FormatUtils.formatMoney(shippingAmt) });
                totals.add(new String[] { getResources().getString(R.string.tax) + "(" + FormatUtils.formatMoney(parseOrZero(taxRateInput)) + "%)", FormatUtils.formatMoney(taxAmt) });
            }
            else
            {
                drawInfoBlock(cb, getResources().getString(R.string.receipt_capitalized), new String[][] {
                        { getResources().getString(R.string.receipt) + " #:", invoice.toReportNumber() },
                        { getResources().getString(R.string.invoice) + " #:", invoice.toDisplayNumber() },
                        { getResources().getString(R.string.payment_date) + ":", receipt[0] } });
                // A receipt has no item table, so its totals start from the height the table
                // header would take, just below the info block.
                currentY = 550;
                totals.add(new String[] { getResources().getString(R.string.payment_amount), receipt[1] });
            }

            // The last three rows are always total, paid and balance, for the invoice and the
            // receipt alike. The drawing loop below relies on that order.
            totals.add(new String[] { getResources().getString(R.string.total), currencySymbol + FormatUtils.formatMoney(totalAmt) });
            totals.add(new String[] { getResources().getString(R.string.paid), "(-) " + FormatUtils.formatMoney(paidAmt) });
            totals.add(new String[] { getResources().getString(R.string.balance_due), currencySymbol + FormatUtils.formatMoney(totalAmt - paidAmt) });

            String notes = receipt == null ? clientNoteInput.getText().toString() : receipt[2];
            String terms = receipt == null ? termsInput.getText().toString() : "";

            // The totals and notes need 25 points a row, 15 a note line and a 75 margin; when they
            // do not fit below the last item they start a page of their own.
            if (currentY - totals.size() * 25 - (notes.split("\\n").length + terms.split("\\n").length + 4) * 15 < 75)
            {
                drawPageNumber(cb);
                pdfDoc.newPage();
                // On the new page the totals start near the top, with no info block above them.
                currentY = 750;
            }

            for (int i = 0; i < totals.size(); i++)
            {
                // Each row moves down 25 before it is drawn, so the first totals row sits 25 below
                // the starting y.
                currentY -= 25;
                // A rule separates the total from the rows above it.
                if (i == totals.size() - 3)
                {
                    LineSeparator ls = new LineSeparator();
                    ls.setLineColor(BaseColor.BLACK);
                    ls.drawLine(cb, 400, 575, currentY + 15);
                }
                // Total and balance are bold. Paid, at index size − 2, and every row above the
                // total stay regular.
                BaseFont font = i >= totals.size() - 3 && i != totals.size() - 2 ? boldFont : regularFont;
                NewEstimateActivity.drawText(cb, 460, currentY, totals.get(i)[0] + ":", 12, font, BaseColor.BLACK, 2);
                NewEstimateActivity.drawText(cb, 568, currentY, totals.get(i)[1], 12, font, BaseColor.BLACK, 2);
            }

            // Notes start 35 below the last totals row and terms 15 below the last note line. An
            // empty text draws nothing and leaves y unchanged.
            currentY = drawNotes(cb, currentY - 35, receipt == null ? getResources().getString(R.string.client_notes) : getResources().getString(R.string.note), notes);
            drawNotes(cb, currentY - 15, getResources().getString(R.string.termandconditions), terms);

            // The last page is numbered here; every earlier page was numbered before its newPage.
            drawPageNumber(cb);
        }
        catch (Exception ex)
        {
            // Any failure returns "" to the caller, including font creation, an unparsable date,
            // invalid Base64 logo text or a file that cannot be written.
            ex.printStackTrace();
            return "";
        }
        finally
        {
            // finally runs before either return, so the document and the writer are closed on
            // success and on failure.
            pdfDoc.close();
            if (pdfWriter != null)
                pdfWriter.close();
        }

        return filePath;
    }

    /**
     * Draws a grey heading and the lines under it at the left margin, unless the text is empty.
     * Returns the y below the last line.
     */
    private int drawNotes(PdfContentByte cb, int y, String heading, String text)
    {
        // Blank or whitespace-only text draws nothing and returns y as given.
        if (text.trim().length() == 0)
            return y;

        NewEstimateActivity.drawText(cb, 30, y, heading + ":", 12, regularFont, BaseColor.GRAY, 0);
        for (String line : text.split("\\n"))
        {
            // Each line sits 15 points below the previous one, the first of them one line below
            // the heading.
            y -= 15;
            NewEstimateActivity.drawText(cb, 30, y, line, 12, regularFont, BaseColor.BLACK, 0);
        }
        return y;
    }

    /**
     * Draws each non-empty part whose index is below ownLines on a line of its own and joins the
     * others with spaces onto one more line. Returns the y of the next free line.
     */
    private int drawAddress(PdfContentByte cb, int y, String[] parts, int ownLines)
    {
        String extraAddress = "";
        for (int i = 0; i < parts.length; i++)
        {
            // A null part counts as empty and is skipped without taking a line.
            String lineText = parts[i] == null ? "" : parts[i].trim();
            if (lineText.length() == 0)
                continue;

            // Example: parts {"A", "", "C", "D"} with ownLines 2 draw "A" on one line, skip the
            // empty part, and draw "C D" together on the next line.
            if (i < ownLines)
            {
                NewEstimateActivity.drawText(cb, 30, y, lineText, 12, regularFont, BaseColor.BLACK, 0);
                y -= 15;
            }
            else
                extraAddress = extraAddress.equals("") ? lineText : extraAddress + " " + lineText;
        }

        if (!extraAddress.equals(""))
        {
            NewEstimateActivity.drawText(cb, 30, y, extraAddress, 12, regularFont, BaseColor.BLACK, 0);
            y -= 15;
        }
        return y;
    }

    /**
     * The estimate's page head: the sender from Settings at the top left, "Bill To:" the client
     * below it, the title and logo at the top right and the detail rows at the right.
     */
    private void drawInfoBlock(PdfContentByte cb, String title, String[][] details) throws Exception
    {
        // The address is stored as "|#"-separated parts; part 0 is the 18pt bold company name,
        // parts 1 and 2 get lines of their own and the rest share one line.
        String[] myAddress = readSetting("MyAddress", "Address", "").split("\\|\\#", -1);
        // Both settings are read again for every page that carries the info block, each read
        // opening and closing the database.
        String mobile = readSetting("MyContact", "ContactNo", "");

        NewEstimateActivity.drawText(cb, 30, 730, myAddress[0].trim(), 18, boldFont, BaseColor.BLACK, 0);
        // The parts after the company name start at 715. An empty address setting yields only part
        // 0, so no address lines are drawn.
        int y = drawAddress(cb, 715, Arrays.copyOfRange(myAddress, 1, myAddress.length), 2);
        // The contact line goes on the first free line that drawAddress returned.
        if (!mobile.equals(""))
            NewEstimateActivity.drawText(cb, 30, y, "Contact No: " + mobile, 12, regularFont, BaseColor.BLACK, 0);

        NewEstimateActivity.drawText(cb, 30, 645, "Bill To:", 12, regularFont, BaseColor.BLUE, 0);
        // The client name sits at 630. The address follows from 615, with address1 and address2 on
        // lines of their own and city, state, postcode and country joined on one line.
        NewEstimateActivity.drawText(cb, 30, 630, displayName(client.name), 12, regularFont, BaseColor.BLACK, 0);
        y = drawAddress(cb, 615, new String[] { client.address1, client.address2, client.city, client.state, client.postcode, client.country }, 2);
        if (client.contactNo != null && !client.contactNo.equals(""))
            NewEstimateActivity.drawText(cb, 30, y, "Contact No: " + client.contactNo, 12, regularFont, BaseColor.BLACK, 0);

        // The title is drawn at 20pt near the top right of the page, above the detail rows.
        NewEstimateActivity.drawText(cb, 350, 750, title, 20, regularFont, BaseColor.BLACK, 2);

        if (!logoImage.isEmpty())
        {
            // The logo is stored as Base64 text and placed at x = 430 with its top at y = 770.
            Image logoImg = Image.getInstance(Base64.decode(logoImage, Base64.DEFAULT));
            // PDF coordinates grow upward, so the image's bottom edge is 770 minus its scaled
            // height.
            logoImg.setAbsolutePosition(430.0f, 770 - logoImg.getScaledHeight());
            cb.addImage(logoImg);
        }

        for (int i = 0; i < details.length; i++)
        {
            // Detail rows step down 20 points from 640, so three rows sit at 640, 620 and 600.
            NewEstimateActivity.drawText(cb, 460, 640 - i * 20, details[i][0], 12, regularFont, BaseColor.BLACK, 2);
            NewEstimateActivity.drawText(cb, 580, 640 - i * 20, details[i][1], 12, regularFont, BaseColor.BLACK, 2);
        }
    }

    private void drawTableHeader(PdfContentByte cb)
    {
        // The accent bar spans y = 542 to 565, behind the white header text at y = 550.
        Rectangle rect = new Rectangle(30, 565, 580, 542);
        // A filled red bar drawn before the header text, so the white text sits on top of it.
        rect.setBackgroundColor(new BaseColor(244, 67, 54));
        cb.rectangle(rect);
        NewEstimateActivity.drawText(cb, 40, 550, "#", 12, regularFont, BaseColor.WHITE, 0);
        NewEstimateActivity.drawText(cb, 70, 550, getResources().getString(R.string.item), 12, regularFont, BaseColor.WHITE, 0);
        NewEstimateActivity.drawText(cb, 400, 550, getResources().getString(R.string.rate), 12, regularFont, BaseColor.WHITE, 2);
        NewEstimateActivity.drawText(cb, 460, 550, getResources().getString(R.string.quantity), 12, regularFont, BaseColor.WHITE, 2);
        NewEstimateActivity.drawText(cb, 568, 550, getResources().getString(R.string.amount), 12, regularFont, BaseColor.WHITE, 2);
    }

    private void drawItemRow(PdfContentByte cb, int index, int y)
    {
        LineItem item = items.get(index);
        NewEstimateActivity.drawText(cb, 40, y, String.valueOf(index + 1), 12, regularFont, BaseColor.BLACK, 0);
        NewEstimateActivity.drawText(cb, 70, y, displayName(item.name), 12, regularFont, BaseColor.BLACK, 0);
        // quantity holds the rate and unitPrice the quantity, as in the estimate's PDF.
        NewEstimateActivity.drawText(cb, 400, y, FormatUtils.formatMoney(item.quantity), 12, regularFont, BaseColor.BLACK, 2);
        NewEstimateActivity.drawText(cb, 460, y, FormatUtils.formatMoney(item.unitPrice), 12, regularFont, BaseColor.BLACK, 2);
        NewEstimateActivity.drawText(cb, 568, y, FormatUtils.formatMoney(item.getLineTotal()), 12, regularFont, BaseColor.BLACK, 2);

        LineSeparator ls = new LineSeparator();
        ls.setLineColor(new BaseColor(227, 227, 227));
        // A light grey rule 10 points under each row separates it from the next one.
        ls.drawLine(cb, 30, 580, y - 10);
    }

    private void drawPageNumber(PdfContentByte cb)
    {
        // Bottom right at (570, 25), counting from 1.
        cb.beginText();
        cb.setFontAndSize(boldFont, 8);
        // Right-aligned 8pt bold text. pageCount + 1 is the page being finished.
        cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, getResources().getString(R.string.page_no) + (pageCount + 1), 570, 25, 0);
        cb.endText();
        pageCount++;
    }

    /**
     * Lists the activity's items list using the estimate's row layout and removes rows itself.
     */
    public class InvoiceItemAdapter extends ArrayAdapter<LineItem>
    {
        public InvoiceItemAdapter(Context context, ArrayList<LineItem> objects)
        {
            super(context, R.layout.layout_estimate_item_row, objects);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A fresh row is inflated on every call instead of reusing view, so no tag or listener
            // from another position carries over.
            View rowView = getLayoutInflater().inflate(R.layout.layout_estimate_item_row, viewGroup, false);
            LineItem item = getItem(i);

            // As on the estimate: the rate text shows the line amount and the quantity text
            // "quantity x rate". Example: 4.0 x 2.50 shows $10.00.
            ((TextView) rowView.findViewById(R.id.text_name)).setText(item.name);
            ((TextView) rowView.findViewById(R.id.text_rate)).setText(currencySymbol + String.format("%.2f", item.getLineTotal()));
            ((TextView) rowView.findViewById(R.id.text_quantity)).setText(item.unitPrice + " x " + String.format("%.2f", item.quantity));

            ImageView imageRemoveItem = (ImageView) rowView.findViewById(R.id.image_remove_item);
            // The position is kept in the tag, so the click removes the row this view was drawn
            // for.
            imageRemoveItem.setTag(i);
            imageRemoveItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // parseInt yields an int, so remove takes the index overload rather than
                    // removing by object. refreshLists then redraws the rows and updates the
                    // totals.
                    items.remove(Integer.parseInt(view.getTag().toString()));
                    refreshLists();
                }
            });

            return rowView;
        }
    }

    /**
     * Lists the payments list, inflating a fresh row on every call as the item adapter does, and
     * attaches a receipt listener to each row.
     */
    public class PaymentAdapter extends ArrayAdapter<Adjustment>
    {
        // ReceiptDialogCallback reaches the activity through this field.
        NewInvoiceActivity activity = NewInvoiceActivity.this;

        PaymentAdapter(Context context, ArrayList<Adjustment> objects)
        {
            super(context, R.layout.layout_invoice_payment_row, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            View rowView = getLayoutInflater().inflate(R.layout.layout_invoice_payment_row, viewGroup, false);
            Adjustment payment = getItem(position);

            TextView dateText = (TextView) rowView.findViewById(R.id.text_payment_date);
            TextView amountText = (TextView) rowView.findViewById(R.id.text_payment_amount);
            TextView noteText = (TextView) rowView.findViewById(R.id.text_payment_note);
            // Shown in the form's date pattern. The amount goes through money(), so a negative
            // amount gets its sign before the symbol.
            dateText.setText(new SimpleDateFormat("dd MMM yyyy").format(payment.getCreatedAt()));
            amountText.setText(money(payment.amount));
            noteText.setText(payment.description);

            // The receipt icon asks whether to e-mail the receipt or only view it; the callback
            // reads these three texts.
            rowView.findViewById(R.id.image_receipt).setOnClickListener(new ReceiptClickListener(this, position, dateText, amountText, noteText));

            return rowView;
        }
    }
}
