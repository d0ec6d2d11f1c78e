/*
 * Shows and edits the app's stored business settings: the address, contact number, currency, two
 * terms-and-conditions texts and two client notes, each held in its own SQLite table. onCreate
 * reads every table into a string field, shows each value in a TextView, and makes the activity
 * the click listener for every settings row. Clicking a text row opens a MaterialDialog whose show
 * listener fills an edit field from the string field. OK deletes the table's rows, inserts the
 * edited text and calls reloadSettings, which re-reads all tables and refreshes the labels. The
 * logo, QR code and signature rows open other activities instead. The address is one string of
 * seven parts joined by "|#": it is split for editing and joined with commas by formatAddress for
 * display.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;

import java.lang.reflect.Method;

/**
 * Registers itself as the click listener for each settings row, so the switch in onClick on the
 * view id is the one place clicks are dispatched. A new row needs both a setOnClickListener call
 * in onCreate and a case in that switch.
 */
public class SettingActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Built as a field initializer with this activity as context, naming database "eZInvoice" at
	 * version 1. Nothing is opened until getWritableDatabase is called. Each method that uses it
	 * opens the database, does its work and closes it again.
	 */
	DatabaseHelper databaseHelper = new DatabaseHelper(this,
			"eZInvoice", null, 1);
	/**
	 * Shared handle that onCreate, reloadSettings and each onPositive callback reassign and close
	 * when done, so it must not be assumed open between calls.
	 */
	SQLiteDatabase database;
	private String address;
	private String clientNote;
	private String invoiceClientNote;
	private String contactNo;
	private String currency;
	private String termAndCondition;
	private String invoiceTermAndCondition;
	TextView addressText;
	TextView clientNoteText;
	TextView invoiceClientNoteText;
	TextView contactNoText;
	TextView currencyText;
	TextView termAndConditionText;
	TextView invoiceTermAndConditionText;
	private Toolbar toolbar;
	/**
	 * Stays empty if the package lookup in onCreate fails, in which case the version label keeps
	 * the text the layout gives it.
	 */
	String versionName ="";
	
	// Storage Permissions
		private static final int REQUEST_EXTERNAL_STORAGE = 1;
		/**
		 * Both storage permissions are requested together under request code 1.
		 */
		private static String[] storagePermissions = {
		        Manifest.permission.READ_EXTERNAL_STORAGE,
		        Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		/**
		 * Called from onCreate only on API 23 and above, where dangerous permissions are granted
		 * at run time. If either permission is missing, both are requested in one system dialog.
		 * The call returns at once, and the user's answer arrives later.
		 */
		public static void requestStoragePermissions(Activity activity) {
			// Check if we have read or write permission
			int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		    
		    if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED){
		        ActivityCompat.requestPermissions(activity, storagePermissions, REQUEST_EXTERNAL_STORAGE);
		    }
		}

	/**
	 * Builds the one-line address for the settings screen. It splits on the literal "|#", trims
	 * each part, drops blank parts and joins the rest with ", ". For example, "Shop|#1 Main St|#
	 * |#Springfield|#|#|#USA" gives "Shop, 1 Main St, Springfield, USA". The default string of
	 * separators alone gives an empty string. Both callers set address before calling this, since
	 * split needs a non-null string.
	 */
	public String formatAddress() {
		String tempAddress = "";
		// Both | and # are escaped so the pair is matched literally. Limit -1 keeps trailing empty
		// parts, though blank parts are skipped below anyway.
		String[] addressParts = address.split("\\|\\#", -1);

		for (int k = 0; k < addressParts.length; k++) {
			// Whitespace-only parts count as blank, so empty fields never produce doubled commas.
			if (!addressParts[k].trim().equals("")) {
				if (tempAddress.equals("")) {
					tempAddress = addressParts[k].trim();
				} else {
					tempAddress += ", " + addressParts[k].trim();
				}
			}
		}

		return tempAddress;
	}

	/**
	 * Re-reads every settings table into its field and refreshes the matching TextView. It runs
	 * after each dialog save, so the screen shows what the database now holds rather than what was
	 * typed. It opens the database itself and closes it at the end; callers close their own handle
	 * before calling it.
	 */
	public void reloadSettings() {
		// Eight separators and nothing else. It splits into nine empty parts, so formatAddress
		// shows an empty line when MyAddress has no row.
		address = "|#|#|#|#|#|#|#|#";
		String[] columns = { "Address" };
		Cursor itemCursor;

		database = databaseHelper.getWritableDatabase();
		itemCursor = database.query("MyAddress", columns, null, null, null, null,
				null);
		// Walks from the last row back to the first, so if several rows exist, the first row's
		// value is the one that remains. On an empty table the cursor is already before the first
		// row, the loop body never runs, and the default above is kept.
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			address = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		addressText = (TextView) findViewById(R.id.settings_address_text);
		addressText.setText(formatAddress());
		itemCursor.close();

		contactNo = "";
		columns = new String[] { "ContactNo" };

		itemCursor = database.query("MyContact", columns, null, null, null, null,
				null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			contactNo = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		contactNoText = (TextView) findViewById(R.id.settings_contactno_text);
		contactNoText.setText(contactNo);
		itemCursor.close();

		// The currency label falls back to "$" when MyCurrency has no row.
		currency = "$";
		columns = new String[] { "Currency" };

		itemCursor = database.query("MyCurrency", columns, null, null, null,
				null, null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			currency = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		currencyText = (TextView) findViewById(R.id.settings_currency_text);
		currencyText.setText(currency);
		itemCursor.close();

		termAndCondition = "";
		columns = new String[] { "TermAndCondition" };

		itemCursor = database.query("MyTermAndCondition", columns, null, null,
				null, null, null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			termAndCondition = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		termAndConditionText = (TextView) findViewById(R.id.settings_termandcondition_text);
		termAndConditionText.setText(termAndCondition);
		itemCursor.close();
		
		columns = new String[] { "TermAndCondition" };

		itemCursor = database.query("MyInvoiceTermAndCondition", columns, null, null,
				null, null, null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			invoiceTermAndCondition = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		invoiceTermAndConditionText = (TextView) findViewById(R.id.settings_termandcondition_invoice_text);
		invoiceTermAndConditionText.setText(invoiceTermAndCondition);
		itemCursor.close();
		

		columns = new String[] { "ClientNote" };

		itemCursor = database.query("MyClientNote", columns, null, null, null,
				null, null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			clientNote = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		clientNoteText = (TextView) findViewById(R.id.settings_clientnote_text);
		clientNoteText.setText(clientNote);
		itemCursor.close();
		
		columns = new String[] { "ClientNote" };

		itemCursor = database.query("MyInvoiceClientNote", columns, null, null,
				null, null, null);
		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			invoiceClientNote = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		invoiceClientNoteText = (TextView) findViewById(R.id.settings_clientnote_invoice_text);
		invoiceClientNoteText.setText(invoiceClientNote);
		itemCursor.close();
		

		// Closed after the last cursor, so the next save or reload opens a fresh handle.
		database.close();
	}

	@Override
	public void onBackPressed() {
		// Back opens MainActivity with a plain intent instead of calling super, so the system's
		// default handling, which finishes this activity, does not run.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
	}

	/**
	 * The toolbar's Up arrow arrives here as android.R.id.home, never in onClick, and goes where
	 * Back goes.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// Any other menu item gets the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home: {
			intent = new Intent(getApplicationContext(), MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// cleared instead of a second copy being stacked on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		case R.id.settings_contactno_layout: {

			// Every text setting below follows this pattern: the current value is put into the
			// edit field when the dialog shows, and onPositive() replaces the table's row with the edited
			// text.
			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			// The true argument wraps the custom layout in a scroll view, so long text can scroll
			// inside the dialog.
			b_Dialog_Builder.customView(R.layout.setting_contactno_edit_layout,true);

			b_Dialog_Builder.positiveText("OK");

			// Not cancelable: tapping outside or pressing Back does not close the dialog, so it
			// ends only through OK or Cancel.
			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							// contactNoDialog is assigned from the builder's show() result at the end
							// of this case. This listener relies on that field being set by the
							// time it runs.
							View v = contactNoDialog.getCustomView();

							// The edit field is looked up again on each show, because each click
							// builds a new dialog with a new custom view. onPositive later reads
							// this same field.
							contactNoEdit = (EditText) v
									.findViewById(R.id.setting_contactno_edit);
							contactNoEdit.setText(contactNo);
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					// The guard skips a dialog that is no longer showing.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					// Opens a fresh handle because onCreate and reloadSettings close theirs.
					database = databaseHelper
							.getWritableDatabase();

					try {
						// Deleting all rows before the insert keeps MyContact at a single row,
						// which is the value reloadSettings reads back.
						database.execSQL("delete from MyContact");

						contactNo = contactNoEdit
								.getText().toString();
						ContentValues value = new ContentValues();
						value.put("ContactNo", contactNo);
						database.insertOrThrow(
								"MyContact", null, value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.mycontactno_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						// A failure in the delete, in reading the edit field or in the insert is
						// reported by its message in a long toast. The database is still closed
						// and the screen reloaded below.
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					// The reload runs after both success and failure, so the label matches
					// whatever the table holds afterwards.
					reloadSettings();
				}
			});

			contactNoDialog = b_Dialog_Builder
					.show();

			break;
		}
		case R.id.settings_clientnote_layout: {

			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			b_Dialog_Builder.customView(R.layout.setting_clientnote_edit_layout,true);

			b_Dialog_Builder.positiveText("OK");

			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							View v = clientNoteDialog.getCustomView();

							clientNoteEdit = (EditText) v
									.findViewById(R.id.setting_clientnote_edit);
							clientNoteEdit.setText(clientNote);
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					database = databaseHelper
							.getWritableDatabase();
					// The table is created here if missing, so the delete and insert below still
					// work when it does not exist yet.
					database
							.execSQL("create table IF NOT EXISTS MyClientNote ( ClientNote TEXT);");
					try {
						database.execSQL("delete from MyClientNote");

						clientNote = clientNoteEdit
								.getText().toString();
						ContentValues value = new ContentValues();
						value.put("ClientNote", clientNote);
						database.insertOrThrow(
								"MyClientNote", null, value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.myclientnote_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					reloadSettings();
				}
			});

			clientNoteDialog = b_Dialog_Builder.show();

			break;
		}
		case R.id.settings_clientnote_invoice_layout: {

			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			b_Dialog_Builder.customView(R.layout.setting_clientnote_invoice_edit_layout, true);

			b_Dialog_Builder.positiveText("OK");

			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							View v = invoiceClientNoteDialog.getCustomView();

							invoiceClientNoteEdit = (EditText) v
									.findViewById(R.id.setting_clientnote_invoice_edit);
							invoiceClientNoteEdit.setText(invoiceClientNote);
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					database = databaseHelper
							.getWritableDatabase();
					// Same create-if-missing step as for the client note, here for the invoice
					// client note table.
					database
							.execSQL("create table IF NOT EXISTS MyInvoiceClientNote ( ClientNote TEXT);");
					try {
						database.execSQL("delete from MyInvoiceClientNote");

						invoiceClientNote = invoiceClientNoteEdit
								.getText().toString();
						ContentValues value = new ContentValues();
						value.put("ClientNote", invoiceClientNote);
						database.insertOrThrow(
								"MyInvoiceClientNote", null, value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.myclientnote_invoice_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					reloadSettings();
				}
			});

			invoiceClientNoteDialog = b_Dialog_Builder.show();

			break;
		}
		case R.id.settings_currency_layout: {

			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			b_Dialog_Builder.customView(R.layout.setting_currency_edit_layout,true);

			b_Dialog_Builder.positiveText("OK");

			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							View v = currencyDialog.getCustomView();

							currencyEdit = (EditText) v
									.findViewById(R.id.setting_currency_edit);
							// Shows the stored currency text, or "$" when none was saved.
							currencyEdit.setText(currency);
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					database = databaseHelper
							.getWritableDatabase();

					try {
						database.execSQL("delete from MyCurrency");

						currency = currencyEdit
								.getText().toString();
						ContentValues value = new ContentValues();
						value.put("Currency", currency);
						database.insertOrThrow(
								"MyCurrency", null, value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.mycurrency_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					reloadSettings();
				}
			});

			currencyDialog = b_Dialog_Builder.show();

			break;
		}
		case R.id.settings_address_layout: {

			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			b_Dialog_Builder.customView(
					R.layout.setting_address_edit_layout, true);

			b_Dialog_Builder.positiveText("OK");

			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							View v = addressDialog.getCustomView();
							// Split with limit -1 so empty middle and trailing parts keep their
							// positions. A stored "Shop|#|#|#|#|#|#USA" still puts USA at index 6.
							String[] addressParts = address
									.split("\\|\\#", -1);

							// If the stored value has fewer than seven parts, indexing past its
							// end throws. The empty catch below then stops the filling silently,
							// so the remaining fields keep their layout text and are not looked up
							// in this call.
							try {
								companyNameEdit = (EditText) v
										.findViewById(R.id.setting_companyName_edit);
								companyNameEdit
										.setText(addressParts[0]);

								address1Edit = (EditText) v
										.findViewById(R.id.setting_address1_edit);
								address1Edit
										.setText(addressParts[1]);

								address2Edit = (EditText) v
										.findViewById(R.id.setting_address2_edit);
								address2Edit
										.setText(addressParts[2]);

								cityEdit = (EditText) v
										.findViewById(R.id.setting_city_edit);
								cityEdit.setText(addressParts[3]);

								stateEdit = (EditText) v
										.findViewById(R.id.setting_state_edit);
								stateEdit
										.setText(addressParts[4]);

								postcodeEdit = (EditText) v
										.findViewById(R.id.setting_postcode_edit);
								postcodeEdit
										.setText(addressParts[5]);

								countryEdit = (EditText) v
										.findViewById(R.id.setting_country_edit);
								countryEdit
										.setText(addressParts[6]);

							} catch (Exception e) {

							}
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					// Each part starts empty, so a field whose EditText is null or unreadable adds
					// an empty part instead of stopping the save.
					String companyNameStr = "";
					String address1Str = "";
					String address2Str = "";
					String cityStr = "";
					String stateStr = "";
					String postcodeStr = "";
					String countryStr = "";
					String addr = "";
					try {
						companyNameStr = companyNameEdit
								.getText().toString();
					} catch (Exception e) {
					}

					try {
						address1Str = address1Edit
								.getText().toString();
					} catch (Exception e) {
					}

					try {
						address2Str = address2Edit
								.getText().toString();
					} catch (Exception e) {
					}

					try {
						cityStr = cityEdit.getText()
								.toString();
					} catch (Exception e) {
					}

					try {
						stateStr = stateEdit
								.getText().toString();
					} catch (Exception e) {
					}

					try {
						postcodeStr = postcodeEdit
								.getText().toString();
					} catch (Exception e) {
					}

					try {
						countryStr = countryEdit
								.getText().toString();
					} catch (Exception e) {
					}

					// Always joins exactly seven parts with six separators, whatever was typed.
					// For example, company "Shop", country "USA" and every other field empty gives
					// "Shop|#|#|#|#|#|#USA".
					addr = companyNameStr + "|#" + address1Str
							+ "|#" + address2Str + "|#"
							+ cityStr + "|#" + stateStr
							+ "|#" + postcodeStr + "|#"
							+ countryStr;
					// Set before the write, so the field holds the typed address until
					// reloadSettings reads it back from the table.
					address = addr;

					database = databaseHelper.getWritableDatabase();

					try {
						// Same replace-the-single-row step as for the other settings.
						database.execSQL("delete from MyAddress");
						ContentValues value = new ContentValues();
						value.put("Address", addr);
						database.insertOrThrow("MyAddress", null,
								value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.myaddress_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					reloadSettings();
				}
			});

			addressDialog = b_Dialog_Builder.show();

			break;
		}
		case R.id.settings_logo_layout: {
			// The logo, QR code and signature are edited in their own activities. Nothing is
			// returned here, and these rows have no label refreshed by reloadSettings.
			startActivity(new Intent(this, SettingLogoActivity.class));
			break;
		}
		case R.id.settings_qrcode_layout: {
			startActivity(new Intent(this, SettingQRCodeActivity.class));
			break;
		}
		case R.id.settings_digitalsignature_layout: {
			startActivity(new Intent(this, SettingDigitalSignatureMenuActivity.class));
			break;
		}
		case R.id.settings_termandcondition_layout: {

			MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
					this);

			b_Dialog_Builder.customView(
					R.layout.setting_termandcondition_edit_layout, true);

			b_Dialog_Builder.positiveText("OK");

			b_Dialog_Builder.cancelable(false);

			b_Dialog_Builder.negativeText("Cancel");

			b_Dialog_Builder
					.showListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							View v = termAndConditionDialog.getCustomView();

							termAndConditionEdit = (EditText) v
									.findViewById(R.id.setting_termandcondition_edit);
							termAndConditionEdit.setText(termAndCondition);
						}
					});

			b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

				@Override
				public void onNegative(MaterialDialog dialog) {

					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				@Override
				public void onPositive(MaterialDialog dialog) {
					database = databaseHelper
							.getWritableDatabase();

					try {
						database.execSQL("delete from MyTermAndCondition");

						termAndCondition = termAndConditionEdit
								.getText().toString();
						ContentValues value = new ContentValues();
						value.put("TermAndCondition", termAndCondition);
						database.insertOrThrow(
								"MyTermAndCondition", null, value);
						Toast.makeText(
								SettingActivity.this,
								getResources()
										.getString(
												R.string.mytermandcondition_inserted_successful),
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								SettingActivity.this,
								e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
					database.close();
					reloadSettings();
				}
			});

			termAndConditionDialog = b_Dialog_Builder.show();

			break;
		}
			// Same dialog flow as for the general terms, but for the invoice terms table, which is
			// created here if missing before its row is replaced.
			case R.id.settings_termandcondition_invoice_layout: {

				MaterialDialog.Builder b_Dialog_Builder = new MaterialDialog.Builder(
						this);

				b_Dialog_Builder.customView(
						R.layout.setting_termandcondition_invoice_edit_layout, true);

				b_Dialog_Builder.positiveText("OK");

				b_Dialog_Builder.cancelable(false);

				b_Dialog_Builder.negativeText("Cancel");

				b_Dialog_Builder
						.showListener(new DialogInterface.OnShowListener() {

							@Override
							public void onShow(DialogInterface dialog) {
								View v = invoiceTermAndConditionDialog.getCustomView();

								invoiceTermAndConditionEdit = (EditText) v
										.findViewById(R.id.setting_termandcondition_invoice_edit);
								invoiceTermAndConditionEdit.setText(invoiceTermAndCondition);
							}
						});

				b_Dialog_Builder.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						database = databaseHelper
								.getWritableDatabase();
						// Runs before the try, so the delete below does not depend on the table
						// having been created elsewhere.
						database.execSQL("create table IF NOT EXISTS MyInvoiceTermAndCondition ( TermAndCondition TEXT);");
						try {
							database.execSQL("delete from MyInvoiceTermAndCondition");

							invoiceTermAndCondition = invoiceTermAndConditionEdit
									.getText().toString();
							ContentValues value = new ContentValues();
							value.put("TermAndCondition", invoiceTermAndCondition);
							database.insertOrThrow(
									"MyInvoiceTermAndCondition", null, value);
							Toast.makeText(
									SettingActivity.this,
									getResources()
											.getString(
													R.string.mytermandcondition_invoice_inserted_successful),
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(
									SettingActivity.this,
									e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						database.close();
						reloadSettings();
					}
				});

				invoiceTermAndConditionDialog = b_Dialog_Builder.show();

				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Runtime permissions exist only from API 23 (M), so the request is skipped on older
		// versions, where permissions are granted at install.
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.M){
			requestStoragePermissions(SettingActivity.this);
		}
		
		if (currentapiVersion >= Build.VERSION_CODES.N){
		        try {
		            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
		            m.invoke(null);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		}
		
		try {
			// Reads the app's version name for the version label. Any lookup failure is ignored,
			// and versionName stays empty.
			PackageManager manager = getApplicationContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
			    getApplicationContext().getPackageName(), 0);
			 versionName = info.versionName;
		} catch (Exception e) {}
		
		Cursor itemCursor;

		database = databaseHelper.getWritableDatabase();
		TextView appVerNoText = (TextView) findViewById(R.id.app_ver_no);
		if(!versionName.equals("")){
			appVerNoText.setText("Application version: v."+versionName);
		}
		// Defaults for empty tables, the same four that reloadSettings sets. clientNote and the
		// two invoice fields get none and stay null when their tables are empty. TextView.setText
		// shows null as empty text.
		address = "|#|#|#|#|#|#|#|#";
		contactNo = "";
		currency = "$";
		termAndCondition = "";
		// Same backward cursor walk as in reloadSettings: the first row's value wins, and an empty
		// table keeps the default.
		itemCursor = database.query("MyAddress", new String[] { "Address" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			address = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();

		itemCursor = database.query("MyContact", new String[] { "ContactNo" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			contactNo = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();

		itemCursor = database.query("MyCurrency", new String[] { "Currency" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			currency = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();

		itemCursor = database.query("MyTermAndCondition", new String[] { "TermAndCondition" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			termAndCondition = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();
		
		itemCursor = database.query("MyInvoiceTermAndCondition", new String[] { "TermAndCondition" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			invoiceTermAndCondition = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();
		
		itemCursor = database.query("MyClientNote", new String[] { "ClientNote" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			clientNote = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();
		
		itemCursor = database.query("MyInvoiceClientNote", new String[] { "ClientNote" },
				null, null, null, null, null);

		itemCursor.moveToLast();
		while (!itemCursor.isBeforeFirst()) {
			invoiceClientNote = itemCursor.getString(0);
			itemCursor.moveToPrevious();
		}
		itemCursor.close();

		// All reads finish before any view is touched. The handle is closed here and reopened on
		// each save.
		database.close();

		// The labels are filled only after the reads. findViewById needs the setContentView call
		// above to have run first.
		addressText = (TextView) findViewById(R.id.settings_address_text);
		addressText.setText(formatAddress());
		contactNoText = (TextView) findViewById(R.id.settings_contactno_text);
		contactNoText.setText(contactNo);
		currencyText = (TextView) findViewById(R.id.settings_currency_text);
		currencyText.setText(currency);
		termAndConditionText = (TextView) findViewById(R.id.settings_termandcondition_text);
		termAndConditionText.setText(termAndCondition);
		invoiceTermAndConditionText = (TextView) findViewById(R.id.settings_termandcondition_invoice_text);
		invoiceTermAndConditionText.setText(invoiceTermAndCondition);
		clientNoteText = (TextView) findViewById(R.id.settings_clientnote_text);
		clientNoteText.setText(clientNote);
		invoiceClientNoteText = (TextView) findViewById(R.id.settings_clientnote_invoice_text);
		invoiceClientNoteText.setText(invoiceClientNote);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title_activity_settings);
		setSupportActionBar(toolbar);

		// Shows the Up arrow in the toolbar; its taps arrive in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		LinearLayout addressLayout = (LinearLayout) findViewById(R.id.settings_address_layout);
		LinearLayout contactNoLayout = (LinearLayout) findViewById(R.id.settings_contactno_layout);
		LinearLayout logoLayout = (LinearLayout) findViewById(R.id.settings_logo_layout);
		LinearLayout qrCodeLayout = (LinearLayout) findViewById(R.id.settings_qrcode_layout);
		LinearLayout digitalSignatureLayout = (LinearLayout) findViewById(R.id.settings_digitalsignature_layout);
		LinearLayout currencyLayout = (LinearLayout) findViewById(R.id.settings_currency_layout);
		LinearLayout termAndConditionLayout = (LinearLayout) findViewById(R.id.settings_termandcondition_layout);
		LinearLayout invoiceTermAndConditionLayout = (LinearLayout) findViewById(R.id.settings_termandcondition_invoice_layout);
		LinearLayout clientNoteLayout = (LinearLayout) findViewById(R.id.settings_clientnote_layout);
		LinearLayout invoiceClientNoteLayout = (LinearLayout) findViewById(R.id.settings_clientnote_invoice_layout);
		// Each row sends its click to onClick, which switches on the row's id.
		addressLayout.setOnClickListener(this);
		contactNoLayout.setOnClickListener(this);
		logoLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		digitalSignatureLayout.setOnClickListener(this);
		currencyLayout.setOnClickListener(this);
		termAndConditionLayout.setOnClickListener(this);
		invoiceTermAndConditionLayout.setOnClickListener(this);
		clientNoteLayout.setOnClickListener(this);
		invoiceClientNoteLayout.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		// Only calls the superclass. Nothing needs saving on stop, because each edit is written
		// when OK is pressed.
		super.onStop();
	}

	/**
	 * Each dialog field is set from the builder's show() result in onClick. Each edit field is set
	 * when its dialog shows and is read again when the edit is saved.
	 */
	private EditText clientNoteEdit;
	private MaterialDialog clientNoteDialog;
	
	private EditText invoiceClientNoteEdit;
	private MaterialDialog invoiceClientNoteDialog;
	
	private EditText contactNoEdit;
	private MaterialDialog contactNoDialog;

	/**
	 * One field per address part, in split order 0 to 6. They stay null until the address dialog's
	 * show listener reaches them.
	 */
	private EditText companyNameEdit;
	private EditText address1Edit;
	private EditText address2Edit;
	private EditText cityEdit;
	private EditText stateEdit;
	private EditText postcodeEdit;
	private EditText countryEdit;
	private MaterialDialog addressDialog;

	private MaterialDialog currencyDialog;
	private EditText currencyEdit;

	private EditText termAndConditionEdit;
	private MaterialDialog termAndConditionDialog;
	
	private EditText invoiceTermAndConditionEdit;
	private MaterialDialog invoiceTermAndConditionDialog;
}
