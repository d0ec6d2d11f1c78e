/*
 * Handles a click on one payment row by asking, in a dialog that cannot be cancelled, whether to
 * email the receipt. It keeps the row's adapter, list position and the date, amount and note views
 * so ReceiptDialogCallback can find the payment and build the receipt from the shown text.
 */
package com.braneto.invoicing.main;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;

class ReceiptClickListener implements View.OnClickListener {

    final NewInvoiceActivity.PaymentAdapter adapter;
    final int position;
    final TextView dateText;
    final TextView amountText;
    final TextView noteText;

    ReceiptClickListener(NewInvoiceActivity.PaymentAdapter adapter,int position,TextView dateText,TextView amountText,TextView noteText) {
        this.adapter = adapter;
        this.position = position;
        this.dateText = dateText;
        this.amountText = amountText;
        this.noteText = noteText;
    }

    @Override
    public void onClick(View v) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(adapter.getContext());
        builder.title(R.string.proceed_send_email);
        builder.content(R.string.proceed_send_email_confirm);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.cancelable(false);
        builder.negativeColorRes(R.color.colorAccent);
        builder.positiveColorRes(R.color.colorAccent);
        // Both answers are acted on by this callback.
        builder.callback(new ReceiptDialogCallback(this));
        builder.show();
    }

}
