/*
 * Creates or edits one client row in the local SQLite table Customers through a form of text
 * fields. onCreate binds the fields and fills them from a Client passed as the "data" extra, or
 * leaves a blank form with a zero grace period; the client field then decides which menu items
 * show and which name save and delete look up. Save validates the form, checks whether a row with
 * the key name exists, and either inserts directly or, after confirmation, deletes and reinserts
 * while keeping TotalMoney and renaming references. Picking a contact fills the form in
 * onActivityResult, and back or home returns to InvoiceMenuActivity on its clients tab.
 */
package com.braneto.invoicing.main;

import android.Manifest;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Client;

public class NewClientActivity extends AppCompatActivity {

	/**
	 * Built in the constructor for the database "eZInvoice", version 1; each handler below opens a
	 * writable database from it and closes it when done.
	 */
	DatabaseHelper dbHelper;
	private EditText name;
	private EditText gracePeriod;
	private EditText email;
	private EditText address1;
	private EditText address2;
	private EditText city;
	private EditText state;
	private EditText postcode;
	private EditText country;
	private EditText contactNo;
	private Client client;
	/**
	 * Final, so it is set once in the constructor and read when copying a picked contact's name.
	 */
	private final String displayNameColumn;
	private static String[] contactPermissions = {Manifest.permission.READ_CONTACTS};
	/**
	 * Static, so any activity can call it; it asks only while READ_CONTACTS is not yet granted,
	 * passing request code 4.
	 */
	public static void requestContactsPermission(Activity activity){

		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(activity, contactPermissions, 4);
		}

	}
	/**
	 * Shared by the save and delete handlers and their dialog callbacks, each of which reopens it
	 * before use and closes it at the end.
	 */
	SQLiteDatabase database;

	public NewClientActivity() {
		dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);

		// DISPLAY_NAME_PRIMARY is used from Honeycomb on, DISPLAY_NAME on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;
		} else {
			displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
		}

	}
	/**
	Validate input data

	@return boolean
	 */
	public boolean validateInput() {
		// Name and email problems are collected so both fields can show an error together, but a
		// bad grace period returns false at once and skips the email check.
		boolean isValid = true;
		// Trimmed, so a name of only spaces counts as empty.
		int  nameLength = name.getText().toString().trim().length();
		
		if (nameLength==0) {
			isValid = false;
			name.setError(getResources().getString(R.string.name_required));
		} else {
			name.setError(null);
		}
		try {
			// Not trimmed before parsing: "5" passes, while "", " 5", "abc" or "2.5" throw
			// NumberFormatException and fail, and "-1" parses but fails the range check.
			int intGraceDayPeriod =  Integer.parseInt(gracePeriod.getText().toString());
			if (intGraceDayPeriod < 0) {
				gracePeriod.setError(getResources().getString(R.string.valid_gracedaypaymentperiod_required));
				return false;
			} else {
				gracePeriod.setError(null);
			}
		} catch (NumberFormatException e) {
			gracePeriod.setError(getResources().getString(R.string.valid_gracedaypaymentperiod_required));
			return false;
		}
		
		String emailAddress = email.getText().toString().trim();
		// Email is optional; an empty field clears any earlier error and stays valid.
		if (emailAddress.length() > 0) {
			if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
				isValid = false;
				email.setError(getResources().getString(R.string.valid_email_required));
			} else {
				email.setError(null);
			}
		} else {
			email.setError(null);
		}
		return isValid;
	}

	/**
	 * super.onActivityResult is not called, and the lint warning for that is suppressed.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with request code 1, from the contact picker started in
		// onOptionsItemSelected, is handled.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
				case 1:
					try {
						ContentResolver cr = getContentResolver();
						// The picker was launched on the phone-data URI, so this URI names one
						// phone row, which carries a CONTACT_ID.
						Uri contactData = data.getData();
						Cursor cur = cr.query(contactData, null, null, null,
								null);
						String address1 = "";
						String city = "";
						String state = "";
						String postcode = "";
						String country = "";
						String streetAddress = "";
						String contactDisplayName;
						String contactNumber;
						String contactEmail;
						// break leaves the switch, so a null or empty cursor leaves the form
						// unchanged.
						if(cur == null || !cur.moveToFirst()) break;//nothing to be done.
						// Every row is read and each overwrites name, number and email, so the
						// form shows the last row's values; the address variables are not reset
						// per row and change only when postal rows are found.
						do {

							// This contact id joins the phone, email and postal tables below.
							String contactId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
							contactDisplayName = cur.getString(cur.getColumnIndex(displayNameColumn));
							contactNumber = null;
							contactEmail = null;
							// Phone rows are queried only when the contact reports a number, and
							// only the first one is kept.
							if(cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0){
								//then read phone numbers
								Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
										null);
								if(pCur != null &&  pCur.moveToFirst()) {
									contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								}
								if (pCur != null) pCur.close();
							}



							// Only the first email row's address is kept; with none, contactEmail
							// stays null.
							Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
									new String[]{contactId}, null);
							if (emailCur != null && emailCur.moveToFirst()) {
								contactEmail = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							}
							if (emailCur != null) emailCur.close();

							Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
							Cursor c = getContentResolver().query(uri, null,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" +
											contactId, null, null);
							// Each postal row overwrites the previous one, so a contact with
							// several addresses ends up with its last.
							while(c.moveToNext()){
								address1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
								city = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
								state = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
								postcode = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
								country = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
								streetAddress = c.getString(
										c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
							}
							c.close();

						} while (cur.moveToNext());

                        cur.close();
						// The do-while runs at least once, so contactDisplayName is always
						// assigned here.
						this.name.setText(contactDisplayName);
						this.contactNo.setText(contactNumber);
						this.email.setText(contactEmail);
						
						// Cursor values can be null, so each part becomes "" before the trim
						// checks below.
						address1 = address1 == null ? "" : address1;
						city = city == null ? "" : city;
						state = state == null ? "" : state;
						postcode = postcode == null ? "" : postcode;
						country = country == null ? "" : country;
						streetAddress = streetAddress == null ? "" : streetAddress;
						if(city.trim().equals("")
								&& state.trim().equals("")
								&& postcode.trim().equals("")
								&& country.trim().equals("")) {
							this.address1.setText(streetAddress);
							this.address2.setText("");
							this.city.setText("");
							this.state.setText("");
							this.postcode.setText("");
							this.country.setText("");
						} else {
							this.address1.setText(address1);
							this.address2.setText("");
							this.city.setText(city);
							this.state.setText(state);
							this.postcode.setText(postcode);
							this.country.setText(country);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
			}

	}

	@Override
	public void onBackPressed() {
		// Back does not simply pop this screen; it opens the menu screen on the clients tab,
		// clearing activities above it, and finishes this one.
		Intent intent = new Intent(this, InvoiceMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("tab", "clients");
		startActivity(intent);
		finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_client);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// Shows the up arrow, which reaches the android.R.id.home branch of onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);


		// Runtime permission requests apply only from Marshmallow on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request permission to read contacts if necessary
			requestContactsPermission(this);
		}
		
		name = findViewById(R.id.edit_name);
		gracePeriod = findViewById(R.id.edit_gracedaypaymentperiod);
		email = findViewById(R.id.edit_email);
		address1 = findViewById(R.id.edit_address1);
		address2 = findViewById(R.id.edit_address2);
		city = findViewById(R.id.edit_city);
		state = findViewById(R.id.edit_state);
		postcode = findViewById(R.id.edit_postcode);
		country = findViewById(R.id.edit_country);
		contactNo = findViewById(R.id.edit_contactNo);
		String title;
		// A non-null Client means edit mode; it drives the menu, the lookup name on save and the
		// delete action.
		this.client = (Client) getIntent().getSerializableExtra("data");
		if (this.client != null) {
			this.name.setText(this.client.name);
			this.gracePeriod.setText(String.valueOf(this.client.graceDayPaymentPeriod));
			this.email.setText(this.client.email);
			this.address1.setText(this.client.address1);
			this.address2.setText(this.client.address2);
			this.city.setText(this.client.city);
			this.state.setText(this.client.state);
			this.postcode.setText(this.client.postcode);
			this.country.setText(this.client.country);
			this.contactNo.setText(this.client.contactNo);
			
			title = this.client.name;
		} else {
			//new
			this.gracePeriod.setText("0");
			title = getResources().getString(R.string.title_activity_new_client);
		}
		actionBar.setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_new_client, menu);
		// In edit mode delete is shown and contact picking is hidden; the picking item is hidden
		// only when the delete item was found.
		if (this.client != null) {
			MenuItem deleteMenu = menu.findItem(R.id.action_delete);
			
			if (deleteMenu != null) {
				deleteMenu.setVisible(true);
				MenuItem pickFromContactMenu = menu.findItem(R.id.action_pickfromcontact);
				if (pickFromContactMenu != null) {
					pickFromContactMenu.setVisible(false);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_save) {
			// Invalid input returns false without touching the database; the reasons are shown as
			// field errors.
			if (!this.validateInput()) return false;
			
			database = dbHelper.getWritableDatabase();
			// An edited client is looked up and replaced by the name it was opened with, so a
			// changed name renames its row. A new client is looked up by the name typed.
			final String storedName = client != null ? client.name : ((EditText) findViewById(R.id.edit_name)).getText().toString();
			Cursor cursor = database.rawQuery("SELECT Name,TotalMoney FROM Customers WHERE Name=?", new String[] { storedName }, null);
			// This is also true for a new client whose typed name matches an existing row, so
			// adding a second "Acme" asks to override the first.
			boolean ifUpdate = cursor.getCount() > 0;
			cursor.close();
			// Closed before the dialog because the callbacks reopen their own connection.
			database.close();
			
			if (ifUpdate) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				builder.title(R.string.override_item);
				builder.content(R.string.override_confirm);
				builder.positiveText(R.string.ok);
				builder.negativeText(R.string.cancel);
				// Not cancelable, so the dialog ends only through one of its two buttons.
				builder.cancelable(false);
				builder.negativeColorRes( R.color.colorAccent);
				builder.positiveColorRes(R.color.colorAccent);
				builder.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
						
						if(dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						database = dbHelper.getWritableDatabase();
						// Starts as "0"; if rows match, the last one's TotalMoney is kept as a
						// double string, e.g. 150 becomes "150.0", so the balance survives the
						// reinsert.
						String totalMoney = "0";
						Cursor cursor = database.rawQuery("SELECT Name,TotalMoney FROM Customers WHERE Name=?", new String[] { storedName }, null);
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) {
								totalMoney = String.valueOf(cursor.getDouble(cursor.getColumnIndex("TotalMoney")));
								cursor.moveToNext();
							}
						}
						cursor.close();
						boolean itemDeleted = false;
						try {
							// An update is done as a delete followed by an insert, keyed only on
							// Name. The insert runs only if the delete did not throw. A row that
							// already holds a new name is replaced too, as Name is the key.
							database.delete("Customers", "Name=? OR Name=?", new String[] { storedName, ((EditText) findViewById(R.id.edit_name)).getText().toString() });
							itemDeleted = true;
						} catch (Exception e) {
							Toast.makeText(NewClientActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
						if (itemDeleted) {
							try {
								ContentValues values = new ContentValues();
								values.put("Name", ((EditText) findViewById(R.id.edit_name)).getText().toString());
								// validateInput already proved this field parses to a non-negative
								// int.
								values.put("GraceDayPaymentPeriod", Integer.parseInt(((EditText) findViewById(R.id.edit_gracedaypaymentperiod)).getText().toString()));
								values.put("Email", ((EditText) findViewById(R.id.edit_email)).getText().toString());
								values.put("Address1", ((EditText) findViewById(R.id.edit_address1)).getText().toString());
								values.put("Address2", ((EditText) findViewById(R.id.edit_address2)).getText().toString());
								values.put("City", ((EditText) findViewById(R.id.edit_city)).getText().toString());
								values.put("State", ((EditText) findViewById(R.id.edit_state)).getText().toString());
								values.put("Postcode", ((EditText) findViewById(R.id.edit_postcode)).getText().toString());
								values.put("Country", ((EditText) findViewById(R.id.edit_country)).getText().toString());
								values.put("ContactNo", ((EditText) findViewById(R.id.edit_contactNo)).getText().toString());
								values.put("TotalMoney", totalMoney);

								database.insertOrThrow("Customers", null, values);
								// Invoices, their payments and estimates follow a renamed client.
								for (String table : new String[] { "Invoices", "InvoicePayments", "Estimate" })
									database.execSQL("UPDATE " + table + " SET ClientName=? WHERE ClientName=?", new Object[] { values.getAsString("Name"), storedName });
								// Keeping the in-memory name in step means a later save or delete
								// looks up the renamed row.
								if (client != null) client.name = values.getAsString("Name");
								Toast.makeText(NewClientActivity.this, getResources().getString(R.string.client_updated_successful), Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								// A failure in the insert or the renames is shown as a toast; the
								// delete above has already run by then.
								Toast.makeText(NewClientActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
						
						database.close();
					}
				});
				builder.show();
			} else {
				// No row matched the lookup name, so a plain insert is done.
				database = dbHelper.getWritableDatabase();

				try {
					ContentValues values = new ContentValues();
					values.put("Name", ((EditText) findViewById(R.id.edit_name)).getText().toString());
					values.put("GraceDayPaymentPeriod", Integer.parseInt(((EditText) findViewById(R.id.edit_gracedaypaymentperiod)).getText().toString()));
					values.put("Email", ((EditText) findViewById(R.id.edit_email)).getText().toString());
					values.put("Address1", ((EditText) findViewById(R.id.edit_address1)).getText().toString());
					values.put("Address2", ((EditText) findViewById(R.id.edit_address2)).getText().toString());
					values.put("City", ((EditText) findViewById(R.id.edit_city)).getText().toString());
					values.put("State", ((EditText) findViewById(R.id.edit_state)).getText().toString());
					values.put("Postcode", ((EditText) findViewById(R.id.edit_postcode)).getText().toString());
					values.put("Country", ((EditText) findViewById(R.id.edit_country)).getText().toString());
					values.put("ContactNo", ((EditText) findViewById(R.id.edit_contactNo)).getText().toString());
					// A new client starts with no money recorded.
					values.put("TotalMoney", 0);
					
					database.insertOrThrow("Customers", null, values);
					
					Toast.makeText(NewClientActivity.this, getResources().getString(R.string.client_inserted_successful), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(NewClientActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				database.close();
			}
			// Returns true once the save is handled, even while the override dialog is still open.
			return true;
		} else if (id == R.id.action_pickfromcontact) {
			// The picker lists phone rows; its choice returns to onActivityResult with request
			// code 1.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, 1);
		} else if (id == R.id.action_delete) {
			// The delete item shows only in edit mode, so client is set when this runs.
			MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
			builder.title(R.string.delete);
			builder.content(R.string.delete_item);
			builder.positiveText(R.string.ok);
			builder.negativeText(R.string.cancel);
			builder.cancelable(false);
			builder.negativeColorRes( R.color.colorAccent);
			builder.positiveColorRes(R.color.colorAccent);
			builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {
					dialog.dismiss();
					
					if(dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					database = dbHelper.getWritableDatabase();
					
					// Deletion is refused while any invoice still refers to this client by name.
					// Only when no invoice matches is the Customers row removed. Both look up
					// the name the client was opened with, not the one typed.
					Cursor cursorInvoice = database.rawQuery("SELECT ClientName FROM Invoices WHERE ClientName=?", new String[] { client.name }, null);
					if (cursorInvoice.getCount() > 0) {
						Toast toast = Toast.makeText(NewClientActivity.this, getResources().getString(R.string.existing_client_invoice_restriction), Toast.LENGTH_LONG);
						toast.show();
					} else {
						try {
							database.delete("Customers", "Name=?", new String[] { client.name });
							Toast.makeText(NewClientActivity.this, getResources().getString(R.string.client_deleted_successful), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast toast = Toast.makeText(NewClientActivity.this, e.getMessage(), Toast.LENGTH_LONG);
							toast.show();
						}
					}
					// Closed on both the refused and the attempted delete paths.
					cursorInvoice.close();
					database.close();
				}
			});
			builder.show();
		} else if (id == android.R.id.home) {
			Intent intent = new Intent(this, InvoiceMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", "clients");
			startActivity(intent);
			finish();
			return true;
		}
		// The picker and delete branches return nothing themselves and also fall through to here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds nothing beyond the superclass's onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
}
