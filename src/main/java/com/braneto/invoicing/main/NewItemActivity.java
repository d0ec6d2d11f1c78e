/*
 * Lets the user add, overwrite or delete a row in the Products table of the local SQLite database,
 * matched on the text in the name field. onCreate fills the form from an optional LineItem passed
 * as the "data" extra, and that extra also shows the delete action. Saving validates the form,
 * then checks whether a row with that name exists. It either inserts the row directly or asks
 * first and replaces it by delete-then-insert. Each database handler opens the shared database
 * field and closes it before returning.
 */
package com.braneto.invoicing.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.LineItem;

import java.util.Locale;

public class NewItemActivity extends AppCompatActivity  {

    /**
     * The handlers open this helper's database for each operation rather than once for the
     * activity's lifetime, and each one, dialog callbacks included, reassigns the database field.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    SQLiteDatabase database;
    /**
     * Null when adding a product; when set, the screen edits an existing one, which changes the
     * toolbar title and shows the delete action.
     */
    private LineItem selectedProduct;
    private EditText nameField;
    private EditText descriptionField;
    private EditText rateField;

    /**
     * Runs both checks before returning so both fields can show their errors at once, and clears
     * the error on a field that passes. The name is trimmed first, so "   " fails. The rate must
     * parse and be strictly positive: "0" and "-3" fail the comparison, and "" or "abc" throw
     * NumberFormatException and fail in the catch.
     */
    public boolean validateInput() {
        boolean isInputValid = true;

        String nameInput = nameField.getText().toString().trim();
        if (nameInput.length() == 0) {
            nameField.setError(getResources().getString(R.string.name_required));
            isInputValid = false;
        }
        else {
            nameField.setError(null);
        }

        try {
            double rate = Double.parseDouble(rateField.getText().toString());
            // "NaN" parses without an exception but fails this comparison, so it is rejected too.
            if (rate > 0) {
                rateField.setError(null);
            }
            else {
                isInputValid = false;
                rateField.setError(getResources().getString(R.string.valid_rate_required));
            }
        } catch (NumberFormatException e) {
            isInputValid = false;
            rateField.setError(getResources().getString(R.string.valid_rate_required));
        }

        return isInputValid;
    }

    /**
     * CLEAR_TOP drops any activities above an existing menu screen so that screen is reused, the
     * "tab" extra asks it for the items tab, and finish closes this screen; the up button below
     * does the same.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(NewItemActivity.this, InvoiceMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab","items");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        nameField = (EditText) findViewById(R.id.edit_name);
        descriptionField = (EditText) findViewById(R.id.edit_description);
        rateField = (EditText) findViewById(R.id.edit_rate);

        selectedProduct = (LineItem) getIntent().getSerializableExtra("data");

        if (selectedProduct != null) {
            nameField.setText(selectedProduct.name);
            // The LineItem's unit goes into the description field and its quantity into the rate
            // field.
            descriptionField.setText(selectedProduct.unit);
            // Locale.US forces a dot separator so Double.parseDouble can read the text back when
            // validating and saving: 12.5 shows as "12.50", where some locales would give "12,50",
            // which parseDouble rejects.
            rateField.setText(String.format(Locale.US, "%.2f", selectedProduct.quantity));
            actionBar.setTitle(selectedProduct.name);
        }
        else {
            actionBar.setTitle(getResources().getString(R.string.title_activity_new_item));
        }
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_item, menu);
        // Only edit mode turns delete visible; in add mode the menu resource decides.
        if (selectedProduct != null) {
            MenuItem delete = menu.findItem(R.id.action_delete);
            if (delete != null) {
                delete.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // Returning false leaves the screen open with the errors set by validateInput.
            if (!validateInput())
                return false;

            database = dbHelper.getWritableDatabase();

            // Any existing row with this exact name counts, so editing a product without renaming
            // it finds its own row and goes through the overwrite prompt.
            Cursor cursor = database.rawQuery("SELECT Name FROM Products WHERE Name=?", new String[]{((EditText) findViewById(R.id.edit_name)).getText().toString()}, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();

            // Closed before the dialog appears because its callbacks run later and reopen the
            // database themselves.
            database.close();

            if(exists) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.override_item);
                builder.content(R.string.override_confirm);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                // cancelable(false) stops back presses and outside touches from closing the
                // dialog, so a button must be chosen.
                builder.cancelable(false);
                builder.negativeColorRes(R.color.colorAccent);
                builder.positiveColorRes(R.color.colorAccent);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        dialog.dismiss();

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Every row with this name is deleted, then a fresh row is inserted; the
                        // insert is skipped if the delete throws, so nothing is added when the old
                        // rows could not be removed.
                        database = dbHelper.getWritableDatabase();

                        boolean deleted = false;
                        try {
                            database.delete("Products", "Name=?", new String[]{((EditText) findViewById(R.id.edit_name)).getText().toString()});
                            deleted = true;
                        } catch (Exception e) {
                            Toast.makeText(NewItemActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        if (deleted) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("Name", ((EditText) findViewById(R.id.edit_name)).getText().toString());
                                values.put("Description", ((EditText) findViewById(R.id.edit_description)).getText().toString());
                                // validateInput accepted this rate text before the dialog opened;
                                // any exception from parsing or insertOrThrow is caught and shown
                                // as a toast.
                                values.put("Rate", Double.parseDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString()));
                                database.insertOrThrow("Products", null, values);
                                Toast.makeText(NewItemActivity.this, getResources().getString(R.string.prod_updated_successful), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(NewItemActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        database.close();
                    }
                });
                builder.show();
            }
            else {
                // With no row of this name, a plain insert follows; insertOrThrow raises on
                // failure instead of returning -1, which sends errors to the toast in the catch.
                database = dbHelper.getWritableDatabase();

                try {
                    ContentValues values = new ContentValues();
                    values.put("Name", ((EditText) findViewById(R.id.edit_name)).getText().toString());
                    values.put("Description", ((EditText) findViewById(R.id.edit_description)).getText().toString());
                    values.put("Rate", Double.parseDouble(((EditText) findViewById(R.id.edit_rate)).getText().toString()));
                    database.insertOrThrow("Products", null, values);
                    Toast.makeText(NewItemActivity.this, getResources().getString(R.string.prod_inserted_successful), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                        Toast.makeText(NewItemActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

                database.close();
            }
            // True is returned once saving starts, even while the overwrite dialog is still open,
            // and the activity stays open afterwards.
            return true;
        }
        else if (id == R.id.action_delete) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.delete);
            builder.content(R.string.delete_item);
            builder.positiveText(R.string.ok);
            builder.negativeText(R.string.cancel);
            builder.cancelable(false);
            builder.negativeColorRes(R.color.colorAccent);
            builder.positiveColorRes(R.color.colorAccent);
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog dialog) {

                    dialog.dismiss();

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                     }
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    // Matches on the current text of the name field and removes every row with
                    // that name.
                    database = dbHelper.getWritableDatabase();
                    try {
                        database.delete("Products", "Name=?", new String[]{((EditText) findViewById(R.id.edit_name)).getText().toString()});
                        Toast.makeText(NewItemActivity.this, getResources().getString(R.string.prod_deleted_successful), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(NewItemActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    database.close();

                }
            });
            // No return follows, so after showing the dialog the method returns the superclass
            // handler's result.
            builder.show();
        }
        else if (id == android.R.id.home) {
            Intent intent = new Intent(NewItemActivity.this, InvoiceMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab","items");
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
