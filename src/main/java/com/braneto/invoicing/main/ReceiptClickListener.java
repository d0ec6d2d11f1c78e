package com.braneto.invoicing.main;

import android.view.View;
import android.widget.TextView;

import c.a.a.f_2;

import com.braneto.invoicing.R;

/**
 * Click handler for one payment row. It keeps the row position and the row's three text views so
 * the dialog callback can read them when the user chooses.
 */
class ReceiptClickListener implements View.OnClickListener {

    final NewInvoiceActivity.PaymentAdapter adapter;
    final int position;
    final TextView firstInput;
    final TextView secondInput;
    final TextView thirdInput;

    ReceiptClickListener(NewInvoiceActivity.PaymentAdapter adapter,int position,TextView firstInput,TextView secondInput,TextView thirdInput) {
        this.adapter = adapter;
        this.position = position;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
    }

    @Override
    public void onClick(View v) {
        f_2.d_2 builder = new f_2.d_2(adapter.getContext());
        builder.u(R.string.proceed_send_email);
        builder.e(R.string.proceed_send_email_confirm);
        builder.p(R.string.yes);
        builder.l(R.string.no);
        builder.c(false);
        builder.k(R.color.colorAccent);
        builder.o(R.color.colorAccent);
        // The callback reaches the adapter, position and text views only through this listener.
        builder.b(new ReceiptDialogCallback(this));
        builder.s();
    }

}
