/*
 * Lets the user pick a stored product or type one in, then returns it as a LineItem to the calling
 * activity. onCreate builds the views and progress dialog, prefills the fields from an incoming
 * "data" extra when editing, and then calls loadItems to fill the searchable spinner from the
 * Products table. Choosing a spinner entry copies that product into the edit fields. The save
 * action runs validateInput and, only if it passes, sends the fields back with RESULT_OK, adding
 * the incoming "position" when an item was being edited.
 */
package com.braneto.invoicing.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.LineItem;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Locale;

public class ItemPickerActivity extends AppCompatActivity {
    /**
     * Opens the "eZInvoice" database at version 1; each loadItems call opens and closes its own
     * connection from this helper.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    LineItem item;
    /**
     * Kept index-aligned with itemNames, so a spinner index picks the matching product here; index
     * 0 is always the placeholder entry.
     */
    private ArrayList<LineItem> items;
    SQLiteDatabase database;
    SearchableSpinner itemSpinner;

    private EditText nameEdit, descriptionEdit, rateEdit, quantityEdit;
    /**
     * Holds -1 when the caller sent no "position" extra.
     */
    Integer position;

    private String [] itemNames;
    private MaterialDialog progressDialog;

    /**
     * Must run after onCreate has assigned items, itemSpinner and progressDialog, since it uses
     * all three without null checks.
     */
    public void loadItems() {
        progressDialog.show();

        database = dbHelper.getWritableDatabase();
        String [] columns = {"Name", "Description", "Rate"};
        Cursor cursor = database.query("Products", columns, null, null, null, null, "Name desc");
        int count = cursor.getCount();
        // One extra slot is reserved at index 0 for the placeholder prompt.
        itemNames = new String[count + 1];

        items.clear();
        LineItem placeholderItem = new LineItem();
        placeholderItem.name = "[Choose your product item]";
        items.add(placeholderItem);
        itemNames[0] = "[Choose your product item]";
        if (count > 0) {
            // Walking from the last row backward reverses the "Name desc" order, so the spinner
            // lists names ascending; rows C, B, A are read as A, B, C.
            cursor.moveToLast();
            int index = 0;
            while (!cursor.isBeforeFirst()) {
                LineItem product = new LineItem();
                product.name = cursor.getString(0);
                product.unit = cursor.getString(1);
                // The Rate column is read as a number, as stored.
                product.quantity = cursor.getDouble(2);
                items.add(product);
                // Pre-increment fills from slot 1 onward, so itemNames[i] always names
                // items.get(i).
                itemNames[++index] = product.name;
                cursor.moveToPrevious();
            }
        }
        cursor.close();
        database.close();

        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,R.layout.custom_simple_spinner_item, itemNames);
        itemSpinner.setAdapter(arrayAdapter);

        /* ---- stop animation --- */
        if (progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * All three checks run even after one fails, so every bad field shows its error at the same
     * time.
     */
    public boolean validateInput() {
        boolean validInput = true;

        // Trimming makes a name of only spaces count as empty.
        if (nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setError(getResources().getString(R.string.name_required));
            validInput = false;
        } else nameEdit.setError(null);

        try {
            // Empty or non-numeric text throws NumberFormatException and gets the same error as
            // zero or a negative value; "0" and "abc" are both rejected.
            double rate = Double.parseDouble(rateEdit.getText().toString());
            if (rate > 0) rateEdit.setError(null);
            else {
                rateEdit.setError(getResources().getString(R.string.valid_rate_required));
                validInput = false;
            }
        }
        catch (NumberFormatException e) {
            rateEdit.setError(getResources().getString(R.string.valid_rate_required));
            validInput = false;
        }

        try {
            double quantity = Double.parseDouble(quantityEdit.getText().toString());
            if (quantity > 0) quantityEdit.setError(null);
            else {
                quantityEdit.setError(getResources().getString(R.string.valid_quantity_required));
                validInput = false;
            }
        }
        catch (NumberFormatException e) {
            quantityEdit.setError(getResources().getString(R.string.valid_quantity_required));
            validInput = false;
        }

        return validInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.progress_dialog);
        builder.content(R.string.please_wait);
        builder.cancelable(false);
        builder.progress(true, 0);
        progressDialog = builder.build();

        items = new ArrayList<LineItem>();

        nameEdit = (EditText) findViewById(R.id.edit_name);
        descriptionEdit = (EditText) findViewById(R.id.edit_description);
        rateEdit = (EditText) findViewById(R.id.edit_rate);
        quantityEdit = (EditText) findViewById(R.id.edit_quantity);

        itemSpinner = (SearchableSpinner) findViewById(R.id.spinner_items);
        itemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Index 0 is the placeholder, so choosing it leaves the fields as they are.
                if (index != 0) {
                    LineItem item = items.get(index);

                    nameEdit.setText(item.name);
                    descriptionEdit.setText(item.unit);
                    // Locale.US forces a '.' decimal point, which Double.parseDouble accepts on
                    // save; a rate of 12.5 shows as "12.50".
                    rateEdit.setText(String.format(Locale.US, "%.2f", item.quantity));
                    // A freshly picked product starts at a quantity of 1.
                    quantityEdit.setText("1");
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        item = (LineItem) getIntent().getSerializableExtra("data");
        position = getIntent().getIntExtra("position", -1);
        if (item != null) {
            nameEdit.setText(item.name);
            descriptionEdit.setText(item.unit);
            rateEdit.setText(String.format(Locale.US, "%.2f", item.quantity));
            // The incoming unitPrice holds the quantity, the same layout the save action writes.
            quantityEdit.setText(String.valueOf(item.unitPrice));
        }

        loadItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_picker, menu);
        return true;
    }

    /**
     * Called when an item in the options menu is selected.
     * */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.action_save:
                // Returning false keeps the activity open with the field errors visible.
                if (!validateInput()) return false;

                LineItem lineItem = new LineItem();
                lineItem.name = nameEdit.getText().toString();
                lineItem.unit = descriptionEdit.getText().toString();
                String rateStr = rateEdit.getText().toString();
                String quantityStr = quantityEdit.getText().toString();
                // The rate is stored in quantity and the entered quantity in unitPrice, matching
                // how onCreate reads an incoming item back.
                lineItem.quantity = Double.parseDouble(rateStr.isEmpty()? "0.00" : rateStr);
                lineItem.unitPrice = Double.parseDouble(quantityStr.isEmpty()? "0.00" : quantityStr);

                intent = new Intent();
                intent.putExtra("data", lineItem);
                // Position is sent only when an existing item was passed in, letting the caller
                // tell an edit from a new entry.
                if (this.item != null) intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            case android.R.id.home: // button for home pressed.
                intent = new Intent();
                // Leaving through the up button returns RESULT_CANCELED with no data.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only defers to the superclass; loadItems already closes its cursor and database, so nothing
     * is left open here.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
