/*
 * Acts on the answer to the send-receipt question for one payment row. Both buttons first look the
 * payment up in InvoicePayments by invoice number, time, amount and note; when nothing matches, a
 * toast asks to save the invoice first. Otherwise both build the receipt PDF from the row's shown
 * date, amount and note. The negative button opens the PDF in a viewer, and the positive button
 * attaches it to an email to the invoice's client. Each handler opens and closes the activity's
 * shared database field.
 */
package com.braneto.invoicing.main;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Adjustment;

import java.io.File;

class ReceiptDialogCallback extends MaterialDialog.ButtonCallback {

    /**
     * Supplies the row position and text views, and through its adapter the activity that holds
     * the payments list, invoice, client and database.
     */
    final ReceiptClickListener listener;

    ReceiptDialogCallback(ReceiptClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        NewInvoiceActivity activity = listener.adapter.activity;
        activity.database = activity.dbHelper.getWritableDatabase();

        Adjustment adj = activity.payments.get(listener.position);
        // All four values are matched as text, so a payment held only in the in-memory payments
        // list and not stored yields no rows.
        Cursor payment = activity.database.rawQuery("SELECT * FROM InvoicePayments WHERE InvoiceNumber=? and PaymentDate_TimeInSec=? and PaymentAmt=? and PaymentNote=?", new String[]{activity.invoice.number.toString(),Long.toString(adj.createdAt),Double.toString(adj.amount),adj.description}, null);
        boolean isNew = payment.getCount() == 0;
        payment.close();
        activity.database.close();

        if(isNew) {
            Toast.makeText(activity, activity.getResources().getString(R.string.save_invoice_first_before_generate_receipt), Toast.LENGTH_LONG).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        else {
            // All spaces are stripped from the amount text, so "12 34" becomes "1234". An empty
            // returned path means the PDF was not created.
            String pdf = activity.generateReceiptPdf(listener.dateText.getText().toString(),listener.amountText.getText().toString().replace(" ",""),listener.noteText.getText().toString());
            if (pdf.length() == 0) {
                Toast.makeText(activity, activity.getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.pdf_created), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus ".fileprovider"; it must match a
                // FileProvider the app declares, or getUriForFile throws IllegalArgumentException.
                Uri pdfUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", new File(pdf));
                intent.setDataAndType(pdfUri, "application/pdf");
                // NO_HISTORY keeps the PDF viewer off the back stack once the user leaves it; the
                // grant lets the viewer read the file provider's URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        NewInvoiceActivity activity = listener.adapter.activity;
        activity.database = activity.dbHelper.getWritableDatabase();

        Adjustment adj = activity.payments.get(listener.position);
        Cursor payment = activity.database.rawQuery("SELECT * FROM InvoicePayments WHERE InvoiceNumber=? and PaymentDate_TimeInSec=? and PaymentAmt=? and PaymentNote=?", new String[]{activity.invoice.number.toString(),Long.toString(adj.createdAt),Double.toString(adj.amount),adj.description}, null);
        boolean isNew = payment.getCount() == 0;
        payment.close();
        activity.database.close();

        if(isNew) {
            Toast.makeText(activity, activity.getResources().getString(R.string.save_invoice_first_before_generate_receipt), Toast.LENGTH_LONG).show();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        else {
            String pdf = activity.generateReceiptPdf(listener.dateText.getText().toString(),listener.amountText.getText().toString().replace(" ",""),listener.noteText.getText().toString());
            if (pdf.length() != 0) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of addresses; here it holds just the client's
                // address.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.client.email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.receipt_email_subject));
                // For a name with "|", the greeting uses the trimmed text after the first bar: "A
                // | B " gives "B". The contains check guarantees names[1] exists, and the -1 limit
                // keeps empty pieces, so "A|" gives an empty name.
                if (activity.client.name.contains("|")) {
                    String[] names = activity.client.name.split("\\|", -1);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.receipt_email_text), names[1].trim()));
                } else {
                    emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.receipt_email_text), activity.client.name));
                }
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", new File(pdf)));
                activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
            else {
                Toast.makeText(activity, activity.getResources().getString(R.string.pdf_not_created), Toast.LENGTH_LONG).show();
            }
            // Dismissed whether or not the PDF was created.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
         }
    }

}
