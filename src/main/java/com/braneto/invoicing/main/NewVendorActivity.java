/*
 * Lets the user create or edit a vendor row in the local SQLite Vendors table, and can fill the
 * form from a phone contact. onCreate fills the fields from a serialized Vendor passed as the
 * "data" extra. A non-null vendor means edit mode, which shows the delete action and hides the
 * contact picker. Saving validates the form and checks whether a row with the key name exists; if
 * none does it inserts directly, otherwise it asks to overwrite, carries the old TotalMoney over
 * and renames linked payable rows. Deleting is refused while payables reference the vendor, and
 * both back paths return to the vendors tab of the menu screen.
 */
package com.braneto.invoicing.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Vendor;

public class NewVendorActivity extends AppCompatActivity
{
    /**
     * Form fields bound in onCreate; the validation, contact and save code all read them, so none
     * of it may run before setContentView and the findViewById calls.
     */
    private EditText nameEdit, emailEdit, address1Edit, address2Edit, cityEdit, stateEdit, postcodeEdit, countryEdit, contactNoEdit;
    /**
     * Created with the activity as its context; each handler below fetches a writable database
     * from it and closes it when its work is done.
     */
    DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
    /**
     * Shared by the save and delete handlers and their dialog callbacks, and reassigned on each
     * use rather than kept open between actions.
     */
    SQLiteDatabase database;
    /**
     * Vendor passed in for editing, or null for a new one; its name is the key that overwrite and
     * delete look rows up by.
     */
    private Vendor vendor;
    /**
     * Column holding the contact's name: the primary display name from API 11 on, the older
     * display-name column before that.
     */
    private final static String DISPLAY_NAME =
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
                : ContactsContract.Contacts.DISPLAY_NAME;
    /**
     * Permission array handed to the runtime request below.
     */
    private static String[] READ_CONTACTS_PERMISSION =
        {
                android.Manifest.permission.READ_CONTACTS
        };

    /**
     * Asks for contact read access only if it is not already granted; the call returns at once and
     * the user's answer arrives later.
     */
    public static void requestContactsPermission (Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, READ_CONTACTS_PERMISSION, 2);
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all problems are marked at
     * once, and clears the errors on fields that pass. Returns true only if the name is non-blank
     * and the email is empty or matches the platform email pattern.
     */
    public boolean validateForm()
    {
        boolean result = true;
        // A name of only spaces counts as empty: "   " trims to length 0 and fails.
        if (nameEdit.getText().toString().trim().length() == 0)
        {
            nameEdit.setError(getResources().getString(R.string.name_required));
            result = false;
        }
        else
        {
            nameEdit.setError(null);
        }

        String emailInput = emailEdit.getText().toString().trim();
        // Email is optional, so an empty trimmed value skips the pattern check, while text with no
        // @ such as "abc" is rejected.
        if (emailInput.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(emailInput).matches())
        {
            emailEdit.setError(getResources().getString(R.string.valid_email_required));
            result = false;
        }
        else
        {
            emailEdit.setError(null);
        }
        return result;
    }

    /**
     * Handles only request code 1 from the contact picker; a cancelled pick or any other code
     * leaves the form untouched. For the picked row it fetches the first phone number, the first
     * email and the last postal address, each with its own query keyed by contact id, and then
     * copies them into the form.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    // Use a contact picker to pick the recipient vendor
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1:
                    try
                    {
                        String contactNo = null, email = null, name = null;
                        // Address parts start empty, so a contact with no postal row yields blank
                        // address fields instead of leftover text.
                        String address1 = "", city = "", state = "", country = "", postcode = "", fullAddress  = "";
                        ContentResolver cr = getContentResolver();
                        Uri uri = data.getData();
                        Cursor cursor = cr.query(uri, null, null, null, null);

                        // A null or empty cursor leaves the form unchanged. The loop runs once per
                        // row of the picked Uri; phone and email are reset on each pass, so later
                        // rows overwrite earlier ones.
                        if (cursor != null && cursor.moveToFirst())
                        {
                            do
                            {
                                contactNo = null;
                                email = null;
                                // This id links the picked phone row to the same contact's phone,
                                // email and postal rows, which are queried next.
                                String id = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                name = cursor.getString(
                                        cursor.getColumnIndex(DISPLAY_NAME));
                                if (cursor.getInt(cursor.getColumnIndex(
                                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0)
                                {
                                    // Only the first phone row is read, so a contact with several
                                    // numbers gets whichever one the provider returns first.
                                    Cursor pCur = cr.query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[]{id}, null);
                                    if (pCur != null && pCur.moveToFirst())
                                    {
                                        contactNo = pCur.getString(pCur.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    }
                                    if (pCur != null)
                                        pCur.close();
                                }
                                // Email
                                Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                        new String[]{id}, null);

                                // As with the phone, only the first email row is used.
                                if (emailCur != null && emailCur.moveToFirst())
                                {
                                    email = emailCur.getString(emailCur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Email.DATA));
                                }
                                if (emailCur != null)
                                    emailCur.close();

                                Uri postal_uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
                                String WhereClause= ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?";
                                Cursor postal_cur = this.getContentResolver().query(postal_uri, null, WhereClause, new String[]{id}, null);
                                // Each postal row overwrites the one before it, so the last
                                // address the provider returns is the one kept.
                                while (postal_cur.moveToNext())
                                {
                                    String postal_street = postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                    String postal_city= postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                    String postal_state=postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                    String postal_postal=postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                    String postal_country=postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                    String postal_full_addr=postal_cur.getString(postal_cur.getColumnIndex(
                                            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

                                    address1 = postal_street;
                                    city = postal_city;
                                    state = postal_state;
                                    postcode = postal_postal;
                                    country = postal_country;
                                    fullAddress = postal_full_addr;
                                }
                                postal_cur.close();
                            } while (cursor.moveToNext());
                            cursor.close();

                            // Name, phone and email are written even when null, which leaves those
                            // fields empty.
                            nameEdit.setText(name);
                            contactNoEdit.setText(contactNo);
                            emailEdit.setText(email);
                            // Provider columns can be null; turning them into empty strings keeps
                            // the trim calls below from throwing.
                            if (address1 == null)
                                address1 = "";
                            if (city == null)
                                city = "";
                            if (state == null)
                                state = "";
                            if (postcode == null)
                                postcode = "";
                            if (country == null)
                                country = "";
                            if (fullAddress == null)
                                fullAddress = "";

                            // When city, state, postcode and country are all blank, for example
                            // because the address was stored only as one block of text, the whole
                            // formatted address goes into the first line. Otherwise the structured
                            // parts are used and the formatted text is dropped.
                            if (city.trim().equals("") && state.trim().equals("") && postcode.trim().equals("") && country.trim().equals(""))
                            {
                                address1Edit.setText(fullAddress);
                                // The second address line is cleared in both branches because the
                                // contact's street text goes whole into the first line.
                                address2Edit.setText("");
                                cityEdit.setText("");
                                stateEdit.setText("");
                                postcodeEdit.setText("");
                                countryEdit.setText("");
                            }
                            else
                            {
                                address1Edit.setText(address1);
                                address2Edit.setText("");
                                cityEdit.setText(city);
                                stateEdit.setText(state);
                                postcodeEdit.setText(postcode);
                                countryEdit.setText(country);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while reading contacts is logged and shown. Fields already
                        // set before the failure keep their new values.
                        e.printStackTrace();
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
            }
        }
    }

    /**
     * Back does not return to the previous screen. It starts the menu screen on its vendors tab,
     * clearing the activities above it, then finishes this one, as the toolbar home button does.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, InvoiceMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "vendors");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vendor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runtime permission requests exist only from API 23 on; earlier versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestContactsPermission(this);

        nameEdit = findViewById(R.id.edit_name);
        emailEdit = findViewById(R.id.edit_email);
        address1Edit = findViewById(R.id.edit_address1);
        address2Edit = findViewById(R.id.edit_address2);
        cityEdit = findViewById(R.id.edit_city);
        stateEdit = findViewById(R.id.edit_state);
        postcodeEdit = findViewById(R.id.edit_postcode);
        countryEdit = findViewById(R.id.edit_country);
        contactNoEdit = findViewById(R.id.edit_contactNo);

        // Retrieve the passed in intent parameter
        Intent intent = getIntent();
        // A missing "data" extra gives null, which means a new vendor; the menu, save and delete
        // logic all branch on this.
        vendor = (Vendor) intent.getSerializableExtra("data");
        String activity_title = getResources().getString(R.string.title_activity_new_vendor);
        if (vendor != null)
        {
            nameEdit.setText(vendor.name);
            emailEdit.setText(vendor.email);
            address1Edit.setText(vendor.address1);
            address2Edit.setText(vendor.address2);
            cityEdit.setText(vendor.city);
            stateEdit.setText(vendor.state);
            postcodeEdit.setText(vendor.postcode);
            countryEdit.setText(vendor.country);
            contactNoEdit.setText(vendor.contactNo);
            // In edit mode the toolbar shows the vendor's name instead of the generic title.
            activity_title = vendor.name;
        }
        getSupportActionBar().setTitle(activity_title);
    }

    /**
     * In edit mode the delete item is shown and the contact picker hidden; the picker is hidden
     * only when the delete item is found in the inflated menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_vendor, menu);
        if (vendor != null)
        {
            MenuItem menuItem = menu.findItem(R.id.action_delete);
            if (menuItem != null)
            {
                menuItem.setVisible(true);
                menuItem = menu.findItem(R.id.action_pickfromcontact);
                if (menuItem != null)
                    menuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // When validation fails, returns false without touching the database and leaves the error
        // marks on the fields.
        if (id == R.id.action_save)
        {
            if (!validateForm())
             return false;

            boolean isDuplicate = false;
            database = dbHelper.getWritableDatabase();
            // The name is matched as typed, without trimming. Validation trims only to test for
            // emptiness, so "Acme " does not match an existing "Acme". An edited vendor is looked
            // up and replaced by the name it was opened with, so a changed name renames its row.
            final String storedName = vendor != null ? vendor.name : ((EditText) findViewById(R.id.edit_name)).getText().toString();
            String query= "SELECT Name FROM Vendors WHERE Name=?";
            String[] whereArgs = new String[] { storedName };
            // The check only counts matching rows; the dialog path queries again to read
            // TotalMoney.
            Cursor cursor = database.rawQuery(query, whereArgs, null);
            int count = cursor.getCount();
            if (count > 0)
                isDuplicate = true;
            cursor.close();
            // Closed before the dialog appears, since the dialog callback runs later and opens the
            // database again.
            database.close();

            // A match leads to a confirm dialog, and a name with no match is inserted directly. In
            // edit mode the dialog appears whenever the opened vendor's row still exists, because
            // the lookup uses its original name.
            if (isDuplicate)
            {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(NewVendorActivity.this);
                builder.title(R.string.override_item);
                builder.content(R.string.override_confirm);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                // Not cancelable, so the dialog closes only through OK or Cancel.
                builder.cancelable(false);
                builder.negativeColorRes(R.color.colorAccent);
                builder.positiveColorRes(R.color.colorAccent);
                builder.callback(new MaterialDialog.ButtonCallback() {
                    // Cancel only closes the dialog and leaves the table unchanged.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        boolean isSuccess = true;
                        database = dbHelper.getWritableDatabase();
                        // Starts at "0", so a row that disappeared after the first check is
                        // recreated with a zero total.
                        String money = "0";

                        // Prepare the Sql statement
                        String query= "SELECT Name,TotalMoney FROM Vendors WHERE Name=?";
                        String[] whereArgs = new String[] { storedName };
                        Cursor cursor = database.rawQuery(query, whereArgs, null);

                        int count = cursor.getCount();
                        if (count > 0)
                        {
                            cursor.moveToFirst();
                            // If several rows share the name, the last row's TotalMoney wins. The
                            // balance is carried into the replacement row so that overwriting does
                            // not reset it; for example, 150 is read as a double and stored back
                            // as the string "150.0".
                            while (!cursor.isAfterLast())
                            {
                                money = String.valueOf(cursor.getDouble(cursor.getColumnIndex("TotalMoney")));
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();

                        // Overwriting deletes the old row by Name, and a row already holding a new
                        // name, and then inserts a new one, rather than updating it. If the delete
                        // throws, the insert is skipped, so no second row with the same name is
                        // created. If the insert throws after a successful delete, only the error
                        // toast is shown.
                        try
                        {
                            database.delete("Vendors",
                                    "Name=? OR Name=?",
                                    new String[] { storedName, ((EditText) findViewById(R.id.edit_name)).getText().toString() });
                        }
                        catch (Exception e)
                        {
                            isSuccess = false;
                            Toast.makeText(NewVendorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Insert a new vendor record to database
                        if (isSuccess)
                        {
                            try
                            {
                                // Prepare the values for database transaction
                                ContentValues values = new ContentValues();
                                values.put("Name", ((EditText)findViewById(R.id.edit_name)).getText().toString());
                                values.put("Email", ((EditText)findViewById(R.id.edit_email)).getText().toString());
                                values.put("Address1", ((EditText)findViewById(R.id.edit_address1)).getText().toString());
                                values.put("Address2", ((EditText)findViewById(R.id.edit_address2)).getText().toString());
                                values.put("City", ((EditText)findViewById(R.id.edit_city)).getText().toString());
                                values.put("State", ((EditText)findViewById(R.id.edit_state)).getText().toString());
                                values.put("Postcode", ((EditText)findViewById(R.id.edit_postcode)).getText().toString());
                                values.put("Country", ((EditText)findViewById(R.id.edit_country)).getText().toString());
                                values.put("ContactNo", ((EditText)findViewById(R.id.edit_contactNo)).getText().toString());
                                values.put("TotalMoney", money);

                                // insertOrThrow raises an exception on a constraint failure
                                // instead of returning -1, so the catch below reports the error.
                                database.insertOrThrow("Vendors", null, values);
                                // Payables and their payments follow a renamed vendor.
                                for (String table : new String[] { "AccountPayables", "VendorInvoicePayments" })
                                    database.execSQL("UPDATE " + table + " SET VendorName=? WHERE VendorName=?", new Object[] { values.getAsString("Name"), storedName });
                                // Updating the held vendor's name keys later saves and deletes on
                                // this screen to the renamed row.
                                if (vendor != null)
                                    vendor.name = values.getAsString("Name");
                                Toast.makeText(NewVendorActivity.this, getResources().getString(R.string.vendor_updated_successful), Toast.LENGTH_LONG).show();
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(NewVendorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        database.close();
                    }
                });
                builder.show();
            }
            else
            {
                // Insert a new vendor record to database
                database = dbHelper.getWritableDatabase();
                // A new vendor starts with a TotalMoney of 0.
                try
                {
                    // Prepare the values for database transaction
                    ContentValues values = new ContentValues();
                    values.put("Name", ((EditText)findViewById(R.id.edit_name)).getText().toString());
                    values.put("Email", ((EditText)findViewById(R.id.edit_email)).getText().toString());
                    values.put("Address1", ((EditText)findViewById(R.id.edit_address1)).getText().toString());
                    values.put("Address2", ((EditText)findViewById(R.id.edit_address2)).getText().toString());
                    values.put("City", ((EditText)findViewById(R.id.edit_city)).getText().toString());
                    values.put("State", ((EditText)findViewById(R.id.edit_state)).getText().toString());
                    values.put("Postcode", ((EditText)findViewById(R.id.edit_postcode)).getText().toString());
                    values.put("Country", ((EditText)findViewById(R.id.edit_country)).getText().toString());
                    values.put("ContactNo", ((EditText)findViewById(R.id.edit_contactNo)).getText().toString());
                    values.put("TotalMoney", 0);

                    database.insertOrThrow("Vendors", null, values);
                    Toast.makeText(NewVendorActivity.this, getResources().getString(R.string.vendor_inserted_successful), Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(NewVendorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                database.close();
            }
            // Returns true even when the insert failed or the dialog is still open, and the screen
            // stays open after saving in every case.
            return true;
        }
        else if (id == R.id.action_pickfromcontact)
        {
            // Opens the system picker over phone rows with request code 1, which onActivityResult
            // matches in order to fill the form.
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                    1);
        }
        else if (id == R.id.action_delete)
        {
            // Asks for confirmation in a dialog that closes only through its buttons; the checks
            // and the delete run in onPositive.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(NewVendorActivity.this);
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
                public void onPositive(MaterialDialog dialog)
                {
                    database = dbHelper.getWritableDatabase();

                    // A vendor is deleted only when no AccountPayables row carries its name. The
                    // match is exact on the name the vendor was opened with, the same key that
                    // Vendors rows are deleted by.
                    String query= "SELECT VendorName FROM AccountPayables WHERE VendorName=?";
                    String[] arguments = new String[] { vendor.name };
                    Cursor cursor = database.rawQuery(query, arguments, null);
                    // Allow vendor deletion only when it has no AccountPayable records
                    if (cursor.getCount() > 0)
                        Toast.makeText(NewVendorActivity.this, getResources().getString(R.string.existing_vendor_ap_restriction), Toast.LENGTH_LONG).show();
                    else
                    {
                        try
                        {
                            database.delete("Vendors",
                                    "Name=?",
                                    new String[] { vendor.name });
                            // The screen stays open after a delete, and the toast is the only
                            // feedback.
                            Toast.makeText(NewVendorActivity.this, getResources().getString(R.string.vendor_deleted_successful), Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(NewVendorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                         }
                    }
                    // Closed after either branch, whether the delete was refused, succeeded or
                    // failed.
                    cursor.close();
                    database.close();
                }
            });
            builder.show();
        }
        else if (id == android.R.id.home)
        {
            // Same navigation as onBackPressed: the vendors tab of the menu screen, with the
            // activities above it cleared.
            Intent intent = new Intent(this, InvoiceMenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab", "vendors");
            startActivity(intent);
            finish();
            return true;
        }
        // The picker and delete branches also reach this line, returning the superclass result
        // after starting their work.
        return super.onOptionsItemSelected(item);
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
