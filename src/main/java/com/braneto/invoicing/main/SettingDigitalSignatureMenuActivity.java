/*
 * Lets the user view, replace and delete one signature image, kept as Base64 PNG text in the
 * MyDigitalSignature table of the eZInvoice database. onCreate binds the image view and the delete
 * button, then calls refreshDigitalSignature. Every change path calls that method again to redraw
 * from the table. uploadDigitalSignature opens the gallery with request code 100. onActivityResult
 * then reads the chosen file, scales and encodes it, replaces the stored row and finishes the
 * screen. Each method opens the shared database field and closes it before refreshing, because the
 * refresh opens it again.
 */
package com.braneto.invoicing.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braneto.invoicing.R;

import java.io.ByteArrayOutputStream;

/**
 * The digital-signature setting: like SettingLogoActivity, it keeps one image, as Base64 PNG, in
 * the MyDigitalSignature table, shows it, replaces it from the gallery and deletes it.
 */
public class SettingDigitalSignatureMenuActivity extends AppCompatActivity {
	/**
	 * This is built during field initialisation with this activity as its context. Every method
	 * gets a fresh writable handle from it and closes that handle when done.
	 */
	DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
	SQLiteDatabase database = null;
	private ImageView signatureImageView;
	private Button deleteButton;

	/**
	 * Shows the stored signature, or clears the view, and shows the delete button only when one
	 * is stored.
	 */
	public void refreshDigitalSignature() {
		database = dbHelper.getWritableDatabase();
		String strSignatureImage = "";
		Cursor cursor = database.query("MyDigitalSignature", new String[] { "DigitalSignatureImage" }, null, null, null, null, null);

		// The loop walks from the last row back to the first, so the value left afterwards is the
		// first row's. With no rows the string stays empty, so the delete button is hidden. The
		// empty string decodes to zero bytes, which form no bitmap, so null is set and the view is
		// cleared.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			strSignatureImage = cursor.getString(0);
			cursor.moveToPrevious();
		}
		cursor.close();
		database.close();

		deleteButton.setVisibility(strSignatureImage.isEmpty() ? View.GONE : View.VISIBLE);

		byte[] decodedString = Base64.decode(strSignatureImage, Base64.DEFAULT);
		Bitmap photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		signatureImageView.setImageBitmap(photo);
	}

	/**
	 * The View parameter is there only so the method can serve as a click handler. It removes
	 * every row, duplicates included, then refreshes, which hides the delete button. On failure it
	 * shows the exception message but still closes the database and refreshes.
	 */
	public void deleteDigitalSignature(View view) {
		database = dbHelper.getWritableDatabase();

		try {
			database.execSQL("delete from MyDigitalSignature");
			Toast.makeText(this, getResources().getString(R.string.digitalsignature_deleted_successful), Toast.LENGTH_LONG).show();
		} catch (Exception exception) {
			Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
		}
		database.close();
		refreshDigitalSignature();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 100 is the gallery pick started by uploadDigitalSignature
		if (requestCode != 100)
			return;

		// This intent is sent back empty with every result. The finish() at the end closes the
		// screen whether the pick succeeded, failed or was cancelled.
		Intent finishIntent = new Intent();
		if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
			try {
				Uri selectedImageUri = intent.getData();
				// This asks the provider for the file-system path of the picked image, which
				// BitmapFactory.decodeFile needs. If the cursor, the path or the decode comes back
				// null, the outer catch reports RESULT_CANCELED.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

				cursor.moveToFirst();
				String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();

				Bitmap bitmap = SettingLogoActivity.scaleBitmap(BitmapFactory.decodeFile(picturePath), 300, 120);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 does not change the stored bytes.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

				// Deleting before inserting keeps at most one row in MyDigitalSignature.
				database = dbHelper.getWritableDatabase();
				try {
					database.execSQL("delete from MyDigitalSignature");

					ContentValues values = new ContentValues();
					values.put("DigitalSignatureImage", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));

					// A failed delete or insert is only shown as a toast. The screen still
					// refreshes and reports RESULT_OK.
					database.insertOrThrow("MyDigitalSignature", null, values);
					Toast.makeText(this, getResources().getString(R.string.digitalsignature_inserted_successful), Toast.LENGTH_LONG).show();
				} catch (Exception exception) {
					Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
				}
				database.close();
				refreshDigitalSignature();

				setResult(RESULT_OK, finishIntent);
			} catch (Exception e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED, finishIntent);
			}
		} else {
			setResult(RESULT_CANCELED, finishIntent);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_digitalsignature);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both views must be bound before refreshDigitalSignature runs, because it sets the delete
		// button's visibility and the image.
		signatureImageView = (ImageView) findViewById(R.id.digitalSignatureImageView);
		deleteButton = (Button) findViewById(R.id.deleteDigitalSignature);

		refreshDigitalSignature();
	}

	public void uploadDigitalSignature(View view) {
		// Request code 100 links the gallery result to the check in onActivityResult, which
		// ignores any other code.
		Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(mediaChooser, 100);
	}

	/** The toolbar's Up arrow goes where Back goes, to the Settings screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
