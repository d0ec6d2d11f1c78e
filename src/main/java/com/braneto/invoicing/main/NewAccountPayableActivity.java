package com.braneto.invoicing.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Adjustment;
import com.braneto.invoicing.model.Payment;
import com.braneto.invoicing.utils.FormatUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates or edits one account payable: a vendor's invoice with its dates, amount, note, terms and
 * the payments made on it. A Payment in the "data" extra opens a stored payable, in
 * AccountPayableFragment's field convention (reference=VendorName, createdAt/paidAt=invoice and due
 * date, amount=InvoiceAmt, payer=InvoiceClientNote, payee=TermAndCondition, method=PaidStatus,
 * fee=PaymentAmt, total=TotalMoney). Without it a new payable gets the next number.
 */
public class NewAccountPayableActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    SQLiteDatabase database;
    private Payment accountPayable;
    private Long accountPayableNumber;
    private String currencySymbol;
    private String[] vendorNames;
    private SearchableSpinner vendorSpinner;
    private DatePickerDialog datePicker;
    private Toolbar toolbar;
    private EditText invoiceDateInput, dueDateInput, amountInput, noteInput, termsInput;
    private TextView paidView, statusView;
    private ListView paymentList;
    private ArrayList<Adjustment> payments = new ArrayList<>();
    private PaymentAdapter paymentAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * The texts AccountPayableAdapter colours and the filter matches: "Fully Paid" once the payments
     * reach a positive amount, "Partially Paid" while they are above zero but below it, otherwise
     * "No Payment".
     */
    public static String paidStatus(double paid, double amount)
    {
        if (amount > 0 && paid >= amount)
            return "Fully Paid";
        if (paid > 0 && paid < amount)
            return "Partially Paid";
        return "No Payment";
    }

    /**
     * Shows the sum of the payments and the paid status against the amount typed so far (an amount
     * that does not parse counts as 0), and returns that sum.
     */
    public double recalculatePaid()
    {
        double paid = 0;
        for (int i = 0; i < payments.size(); i++)
            paid += payments.get(i).amount;

        double amount = 0;
        try
        {
            amount = Double.parseDouble(amountInput.getText().toString());
        }
        catch (NumberFormatException ex)
        {
        }

        paidView.setText(currencySymbol + FormatUtils.formatMoney(paid));
        statusView.setText(paidStatus(paid, amount));
        return paid;
    }

    private void refreshPayments()
    {
        paymentAdapter.notifyDataSetChanged();
        NewEstimateActivity.fitListViewHeight(paymentList);
        recalculatePaid();
    }

    /**
     * A vendor must be chosen (the position is -1 when no vendors were loaded into the spinner) and
     * the amount must parse as a number above zero.
     */
    public boolean validateForm()
    {
        if (vendorSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
        {
            Toast.makeText(this, getResources().getString(R.string.vendor_required), Toast.LENGTH_LONG).show();
            return false;
        }

        boolean valueIsOk = false;
        try
        {
            valueIsOk = Double.parseDouble(amountInput.getText().toString()) > 0;
        }
        catch (NumberFormatException ex)
        {
        }

        if (!valueIsOk)
        {
            amountInput.setError(getResources().getString(R.string.valid_invoiceamt_required));
            return false;
        }
        amountInput.setError(null);
        return true;
    }

    /**
     * "dd MMM yyyy" text to whole seconds. Text that does not parse gives 0, which Payment reads as
     * no date.
     */
    private int toSeconds(String text)
    {
        try
        {
            return (int) (dateFormat.parse(text).getTime() / 1000);
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // The tag is the one passed to datePicker.show. The text keeps the "dd MMM yyyy" shape the
        // save path parses.
        String date = dayOfMonth + " " + FormatUtils.shortMonthName(monthOfYear) + " " + year;
        if (view.getTag().equals("invoice_date"))
            invoiceDateInput.setText(date);
        else if (view.getTag().equals("invoice_duedate"))
            dueDateInput.setText(date);
    }

    public class PaymentAdapter extends ArrayAdapter<Adjustment>
    {
        public PaymentAdapter(Context context, ArrayList<Adjustment> objects)
        {
            super(context, R.layout.layout_accountpayable_payment_row, objects);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.layout_accountpayable_payment_row, viewGroup, false);
            Adjustment payment = payments.get(i);

            ((TextView) rowView.findViewById(R.id.text_payment_date)).setText(dateFormat.format(payment.getCreatedAt()));
            ((TextView) rowView.findViewById(R.id.text_payment_amt)).setText(currencySymbol + FormatUtils.formatMoney(payment.amount));
            ((TextView) rowView.findViewById(R.id.text_payment_note)).setText(payment.description);

            ImageView imageRemovePayment = (ImageView) rowView.findViewById(R.id.image_remove_payment);
            // The tag stores the row position that the remove click reads back.
            imageRemovePayment.setTag(i);
            imageRemovePayment.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    payments.remove(Integer.parseInt(view.getTag().toString()));
                    refreshPayments();
                }
            });
            return rowView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // PaymentPickerActivity returns a position only for a payment it was given, so -1 means a
        // new payment.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            Adjustment payment = (Adjustment) data.getSerializableExtra("data");
            int pos = data.getIntExtra("position", -1);
            if (pos > -1)
                payments.set(pos, payment);
            else
                payments.add(payment);
            refreshPayments();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back, Up and a delete all return to the account payables tab.
        Intent intent = new Intent(this, InvoiceMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "accountpayables");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_accountpayable);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        vendorSpinner = (SearchableSpinner) findViewById(R.id.spinner_vendor);
        invoiceDateInput = findViewById(R.id.edit_invoice_date);
        dueDateInput = findViewById(R.id.edit_invoice_duedate);
        amountInput = findViewById(R.id.edit_invoice_amt);
        noteInput = findViewById(R.id.edit_note);
        termsInput = findViewById(R.id.edit_termandconditions);
        paidView = findViewById(R.id.text_paid_amount);
        statusView = findViewById(R.id.text_paid_status);
        paymentList = findViewById(R.id.list_payment);

        // Also the extra AccountPayablePaymentImageActivity sends back when it recreates this screen.
        accountPayable = (Payment) getIntent().getSerializableExtra("data");

        currencySymbol = "$";
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("MyCurrency", new String[] { "Currency" }, null, null, null, null, null);
        cursor.moveToLast();
        while (!cursor.isBeforeFirst())
        {
            currencySymbol = cursor.getString(0);
            cursor.moveToPrevious();
        }
        cursor.close();

        // "Name desc" walked from the last row lists the vendors in ascending order. The stored
        // payable's vendor is selected by trimmed name.
        cursor = database.query("Vendors", new String[] { "Name" }, null, null, null, null, "Name desc");
        vendorNames = new String[cursor.getCount()];
        int selectedVendorIndex = 0;
        cursor.moveToLast();
        for (int i = 0; !cursor.isBeforeFirst(); i++)
        {
            vendorNames[i] = cursor.getString(0);
            if (accountPayable != null && accountPayable.reference.trim().equals(vendorNames[i].trim()))
                selectedVendorIndex = i;
            cursor.moveToPrevious();
        }
        cursor.close();

        if (vendorNames.length > 0)
        {
            vendorSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_item, vendorNames));
            vendorSpinner.setSelection(selectedVendorIndex);
        }

        Calendar now = Calendar.getInstance();
        if (accountPayable != null)
        {
            accountPayableNumber = accountPayable.number;
            // A date of 0 means none was stored, so today's date is shown instead.
            invoiceDateInput.setText(dateFormat.format(accountPayable.createdAt != 0 ? accountPayable.getCreatedAt() : now.getTime()));
            dueDateInput.setText(dateFormat.format(accountPayable.paidAt != 0 ? accountPayable.getPaidAt() : now.getTime()));
            amountInput.setText(String.format(Locale.US, "%.2f", accountPayable.amount));
            noteInput.setText(accountPayable.payer);
            termsInput.setText(accountPayable.payee);

            // "desc" walked from the last row lists the payments oldest first.
            cursor = database.rawQuery("SELECT PaymentDate_TimeInSec,PaymentAmt,PaymentNote FROM VendorInvoicePayments WHERE AccountPayableNumber=? order by PaymentDate_TimeInSec desc",
                    new String[] { accountPayableNumber.toString() });
            cursor.moveToLast();
            while (!cursor.isBeforeFirst())
            {
                Adjustment payment = new Adjustment();
                payment.createdAt = cursor.getInt(0);
                payment.amount = cursor.getDouble(1);
                payment.description = cursor.getString(2);
                payments.add(payment);
                cursor.moveToPrevious();
            }
            cursor.close();

            toolbar.setTitle(accountPayable.toDisplayNumber());
        }
        else
        {
            // MAX over an empty table is null, which getLong reads as 0, so the first payable is 1.
            cursor = database.rawQuery("SELECT MAX(AccountPayableNumber) FROM AccountPayables", null);
            cursor.moveToFirst();
            accountPayableNumber = cursor.getLong(0) + 1;
            cursor.close();

            invoiceDateInput.setText(dateFormat.format(now.getTime()));
            dueDateInput.setText(dateFormat.format(now.getTime()));
            toolbar.setTitle(getResources().getString(R.string.title_activity_new_accountpayable));
        }
        database.close();

        ((EditText) findViewById(R.id.edit_accountpayable_number)).setText(String.format("%04d", accountPayableNumber));

        datePicker = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePicker.vibrate(false);
        invoiceDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                datePicker.show(getFragmentManager(), "invoice_date");
            }
        });
        dueDateInput.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                datePicker.show(getFragmentManager(), "invoice_duedate");
            }
        });

        amountInput.addTextChangedListener(new TextWatcher()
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
                recalculatePaid();
            }
        });

        paymentAdapter = new PaymentAdapter(this, payments);
        paymentList.setAdapter(paymentAdapter);
        paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent intent = new Intent(NewAccountPayableActivity.this, PaymentPickerActivity.class);
                intent.putExtra("data", payments.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        FloatingActionButton addPaymentButton = (FloatingActionButton) findViewById(R.id.add_payment_button);
        addPaymentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivityForResult(new Intent(NewAccountPayableActivity.this, PaymentPickerActivity.class), 1);
            }
        });

        refreshPayments();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_new_accountpayable, menu);
        // The payment image and delete work on a stored payable only.
        if (accountPayable != null)
        {
            menu.findItem(R.id.action_paymentimage).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(true);
        }
        return true;
    }

    /**
     * Sets each named vendor's TotalMoney to the sum of its payables' TotalMoney, 0 once it has none.
     * Both the payable's earlier and current vendor are named, so a change of vendor updates both.
     */
    private void updateVendorTotals(String oldVendor, String newVendor)
    {
        database.execSQL("UPDATE Vendors SET TotalMoney=(SELECT IFNULL(SUM(AccountPayables.TotalMoney),0) FROM AccountPayables WHERE AccountPayables.VendorName=Vendors.Name) WHERE Name IN (?,?)",
                new Object[] { oldVendor, newVendor });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_save)
        {
            // Returns false with the message shown. Nothing is written.
            if (!validateForm())
                return false;

            Payment data = new Payment();
            data.number = accountPayableNumber;
            data.reference = vendorNames[vendorSpinner.getSelectedItemPosition()];
            data.createdAt = toSeconds(invoiceDateInput.getText().toString());
            data.paidAt = toSeconds(dueDateInput.getText().toString());
            data.amount = Double.parseDouble(amountInput.getText().toString());
            data.payer = noteInput.getText().toString();
            data.payee = termsInput.getText().toString();
            data.fee = recalculatePaid();
            data.method = paidStatus(data.fee, data.amount);
            data.total = data.amount;

            String[] number = new String[] { data.number.toString() };
            database = dbHelper.getWritableDatabase();
            try
            {
                // A stored payable is replaced: its row and payments are deleted, then written again
                // under the same number.
                database.delete("AccountPayables", "AccountPayableNumber=?", number);
                database.delete("VendorInvoicePayments", "AccountPayableNumber=?", number);

                ContentValues values = new ContentValues();
                values.put("AccountPayableNumber", data.number);
                values.put("VendorName", data.reference);
                values.put("InvoiceDate_TimeInSec", data.createdAt);
                values.put("InvoiceDate", invoiceDateInput.getText().toString());
                values.put("InvoiceDueDate_TimeInSec", data.paidAt);
                values.put("InvoiceDueDate", dueDateInput.getText().toString());
                values.put("InvoiceAmt", data.amount);
                values.put("InvoiceClientNote", data.payer);
                values.put("TermAndCondition", data.payee);
                values.put("PaidStatus", data.method);
                values.put("PaymentAmt", data.fee);
                values.put("TotalMoney", data.total);
                database.insertOrThrow("AccountPayables", null, values);

                for (int i = 0; i < payments.size(); i++)
                {
                    Adjustment payment = payments.get(i);
                    values = new ContentValues();
                    values.put("AccountPayableNumber", data.number);
                    values.put("VendorName", data.reference);
                    values.put("PaymentDate_TimeInSec", payment.createdAt);
                    values.put("PaymentDate", dateFormat.format(payment.getCreatedAt()));
                    values.put("PaymentAmt", payment.amount);
                    values.put("PaymentNote", payment.description);
                    database.insertOrThrow("VendorInvoicePayments", null, values);
                }

                updateVendorTotals(accountPayable != null ? accountPayable.reference : data.reference, data.reference);
                Toast.makeText(this, getResources().getString(accountPayable != null ? R.string.accountpayable_updated_successful
                        : R.string.accountpayable_inserted_successful), Toast.LENGTH_LONG).show();

                // From now on this screen edits the stored payable, so the image and delete
                // actions appear.
                accountPayable = data;
                toolbar.setTitle(data.toDisplayNumber());
                invalidateOptionsMenu();
            }
            catch (Exception e)
            {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            database.close();
            return true;
        }
        else if (id == R.id.action_paymentimage)
        {
            Intent intent = new Intent(this, AccountPayablePaymentImageActivity.class);
            intent.putExtra("currentAccountPayableNumber", accountPayable.number);
            intent.putExtra("data", accountPayable);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_delete)
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.delete);
            builder.content(R.string.delete_item);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.cancelable(false);
            builder.negativeColorRes(R.color.colorAccent);
            builder.positiveColorRes(R.color.colorAccent);
            builder.callback(new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    String[] number = new String[] { accountPayable.number.toString() };
                    database = dbHelper.getWritableDatabase();
                    try
                    {
                        database.delete("AccountPayables", "AccountPayableNumber=?", number);
                        database.delete("VendorInvoicePayments", "AccountPayableNumber=?", number);
                        database.delete("AccountPayablesPaymentImage", "AccountPayableNumber=?", number);
                        updateVendorTotals(accountPayable.reference, accountPayable.reference);
                        Toast.makeText(NewAccountPayableActivity.this, getResources().getString(R.string.accountpayable_deleted_successful), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(NewAccountPayableActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    database.close();
                    onBackPressed();
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }
        else if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
