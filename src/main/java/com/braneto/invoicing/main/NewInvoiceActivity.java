package com.braneto.invoicing.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.braneto.invoicing.model.Adjustment;
import com.braneto.invoicing.model.Client;
import com.braneto.invoicing.model.Invoice;

import java.util.ArrayList;

// PLACEHOLDER: to be replaced by the full invoice editor.
public class NewInvoiceActivity extends AppCompatActivity {
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    SQLiteDatabase database;
    ArrayList<Adjustment> payments = new ArrayList<>();
    Invoice invoice;
    Client client;

    String generateReceiptPdf(String date, String amount, String note) {
        return "";
    }

    public class PaymentAdapter extends ArrayAdapter<Adjustment> {
        NewInvoiceActivity activity = NewInvoiceActivity.this;

        PaymentAdapter(Context context, ArrayList<Adjustment> objects) {
            super(context, 0, objects);
        }
    }
}
