/*
 * Edits a single payment for a calling screen and returns it through the activity result without
 * saving it. onCreate pre-fills the date, amount and note from a passed payment, or shows today's
 * date when there is none, and opens a date picker when the date field is tapped; onDateSet writes
 * the chosen day, short month name and year back as text. Saving validates the form, parses the
 * date text into seconds since the epoch, and returns the new payment in the "data" extra, plus
 * the original "position" when editing, so the caller can replace the matching entry.
 */
package com.braneto.invoicing.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Adjustment;
import com.braneto.invoicing.utils.FormatUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PaymentPickerActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener
{
    /**
     * Built once in onCreate at today's date and reused on every tap.
     */
    private DatePickerDialog datePickerDialog;
    private EditText dateEdit, amountEdit, noteEdit;
    /**
     * Payment passed in for editing, or null for a new one; only whether it is present decides if
     * a position is returned.
     */
    Adjustment payment;
    /**
     * List index from the caller, or -1 when the extra is absent; it is sent back unchanged.
     */
    Integer position;
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);

    /**
     * Marks both fields and returns true only for a non-blank date and an amount that parses as a
     * number above zero, so "", "0", "-5" and "abc" all fail.
     */
    public boolean validatePaymentForm()
    {
        boolean result = true;
        if (dateEdit.getText().toString().trim().length() == 0)
        {
            dateEdit.setError(getResources().getString(R.string.payment_date_required));
            result = false;
        }
        else
        {
            dateEdit.setError(null);
        }

        boolean valueIsOk = false;
        try
        {
            double value = Double.parseDouble(amountEdit.getText().toString());
            if (value > 0)
                valueIsOk = true;
        }
        catch (NumberFormatException ex)
        {
            valueIsOk = false;
        }

        if (!valueIsOk)
        {
            amountEdit.setError(getResources().getString(R.string.valid_paymentamt_required));
            result = false;
        }
        else
        {
            amountEdit.setError(null);
        }
        return result;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // Both branches write the same day, month and year text; the tag checked here is the one
        // the date field passes when it shows the dialog.
        if (view.getTag().equals("payment_date"))
        {
            dateEdit.setText(new StringBuilder().append(dayOfMonth).append(" ")
                    .append(FormatUtils.shortMonthName(monthOfYear)).append(" ").append(year).toString());
        }
        else
        {
            dateEdit.setText(new StringBuilder().append(dayOfMonth).append(" ")
                    .append(FormatUtils.shortMonthName(monthOfYear)).append(" ").append(year).toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Build the progress dialog
        MaterialDialog.Builder pBuilder = new MaterialDialog.Builder(this);
        pBuilder.title(R.string.progress_dialog);
        pBuilder.content(R.string.please_wait);
        pBuilder.cancelable(false);
        pBuilder.progress(true, 0);
        pBuilder.build();

        dateEdit = findViewById(R.id.edit_paymentDate);
        amountEdit = findViewById(R.id.edit_payment_amt);
        noteEdit = findViewById(R.id.edit_paymentNote);

        // Get the passed in data parameters from an Activity
        Intent intent = getIntent();
        payment = (Adjustment)intent.getSerializableExtra("data");
        position = intent.getIntExtra("position", -1);

        // Uses the default locale, and save parses the date text with the same pattern, so the
        // text shown here must stay in this form.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        Calendar calendar = Calendar.getInstance();
        if (payment != null)
        {
            dateEdit.setText(formatter.format(payment.getCreatedAt()));
            // The amount is shown with two decimal places and a point, as parseDouble reads it back.
            amountEdit.setText(String.format(Locale.US, "%.2f", payment.amount));
            noteEdit.setText(payment.description);
        }
        else
        {
            dateEdit.setText(formatter.format(calendar.getTime()));
        }
        // The picker always opens on today's date, even when the payment being edited has a
        // different one.
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.vibrate(false);

        dateEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                datePickerDialog.show(getFragmentManager(), "payment_date");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_save)
        {
            if (!validatePaymentForm())
                return false;

            // A fresh Adjustment is built and shadows the field, so this.payment below still
            // refers to the one passed in.
            Adjustment payment = new Adjustment();
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
            Date paymentDate = null;
            try
            {
                paymentDate = formatter.parse(dateEdit.getText().toString());
            }
            catch (ParseException e)
            {
                // Text in another language's month names, e.g. after the device language
                // changed, cannot be read; the screen stays open as for a missing date.
                dateEdit.setError(getResources().getString(R.string.payment_date_required));
                return false;
            }
            // Milliseconds become whole seconds cast to int; for example, 1,700,000,000,000 ms
            // gives 1,700,000,000.
            payment.createdAt = (int)(paymentDate.getTime() / 1000);

            String paymentAmt = amountEdit.getText().toString();
            // Validation has already accepted this text as a positive number, so parsing does not
            // fail here.
            payment.amount = Double.parseDouble(paymentAmt.isEmpty() ? "0" : paymentAmt);
            payment.description = noteEdit.getText().toString();

            Intent intent = new Intent();
            intent.putExtra("data", payment);
            // The position goes back only when editing, so the caller can tell an edit from an
            // addition by its presence.
            if (this.payment != null)
                intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
        }
        else if (id == android.R.id.home)
        {
            Intent intent = new Intent();
            // Home returns a cancelled result with no data.
            setResult(RESULT_CANCELED, intent);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        // Both save and home close the screen; a failed validation or date parse has already
        // returned and keeps it open.
        finish();

        return true;
    }


    /**
     * Only passes the call on to the superclass.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
