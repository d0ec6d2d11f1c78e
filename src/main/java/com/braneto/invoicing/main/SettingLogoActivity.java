/*
 * Lets the user pick a gallery image as the logo, shrinks it to fit 120 by 120 pixels and keeps it
 * as Base64 PNG text in the Logo table, which it also reads back into an ImageView. onCreate binds
 * the views and calls loadLogo. uploadLogo starts the pick with request 100; onActivityResult then
 * scales the image, replaces the stored row, calls refreshLogo and finishes the screen. deleteLogo
 * empties the table and refreshes. Each database step opens the helper's database into the shared
 * database field and closes it before it returns.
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

public class SettingLogoActivity extends AppCompatActivity {
	/**
	 * Built during field initialisation with the activity itself as context; every database step
	 * in this class goes through this one helper.
	 */
	DatabaseHelper dbHelper = new DatabaseHelper(this, "eZInvoice", null, 1);
	SQLiteDatabase database = null;
	private ImageView logoImageView;
	private Button deleteButton;

	/**
	 * Fits the bitmap inside maxWidth by maxHeight and keeps its aspect ratio. An image
	 * already within both bounds keeps its size, so nothing is enlarged. Sizes are truncated:
	 * 1000x333 into 120x120 gives a ratio of 8.33 and a result of 120x39.
	 */
	static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		float ratio;
		int scaledWidth = bitmap.getWidth();
		int scaledHeight = bitmap.getHeight();

		if (scaledWidth <= maxWidth && scaledHeight <= maxHeight) {
			scaledWidth = bitmap.getWidth();
			scaledHeight = bitmap.getHeight();
		} else if (scaledWidth > scaledHeight) {
			ratio = (float) scaledWidth / (float) maxWidth;
			scaledWidth = maxWidth;
			scaledHeight = (int) (((float) scaledHeight) / ratio);
			if (scaledHeight > maxHeight) {
				// The height can still exceed a bound that is shorter than the width, so the width
				// bound drops by 10 per retry until the height fits. For example, 1000x900 into
				// 120x60 tries widths 120, 110 and so on down to 60 and returns 60x54. With square
				// bounds such as the 120x120 used here, the shorter side always fits, so no retry
				// happens.
				return scaleBitmap(bitmap, scaledWidth - 10, maxHeight);
			}
		} else if (scaledHeight > scaledWidth) {
			ratio = (float) scaledHeight / (float) maxHeight;
			scaledHeight = maxHeight;
			scaledWidth = (int) (((float) scaledWidth) / ratio);
			if (scaledWidth > maxWidth) {
				// This mirrors the wide case: the height bound drops by 10 per retry until the
				// width fits.
				return scaleBitmap(bitmap, maxWidth, scaledHeight - 10);
			}
		} else {
			// Square image larger than the bounds
			scaledWidth = maxWidth;
			scaledHeight = maxHeight;
		}

		return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
	}

	public void loadLogo() {
		database = dbHelper.getWritableDatabase();
		String[] fromColumns = { "LogoImage" };
		String strLogoImage = "";
		Cursor cursor = database.query("Logo", fromColumns, null, null, null, null, null);

		// Stepping from the last row back to the first leaves the first row's text. With no rows
		// the cursor already counts as before the first, so the loop is skipped and the text stays
		// empty.
		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			strLogoImage = cursor.getString(0);
			cursor.moveToPrevious();
		}
		cursor.close();
		database.close();

		// This only hides the delete button; making it visible again is left to refreshLogo.
		if (!strLogoImage.isEmpty()) {
			byte[] decodedString = Base64.decode(strLogoImage, Base64.DEFAULT);
			Bitmap photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			logoImageView.setImageBitmap(photo);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	public void refreshLogo() {
		database = dbHelper.getWritableDatabase();
		String[] fromColumns = { "LogoImage" };
		String strLogoImage = "";
		Cursor cursor = database.query("Logo", fromColumns, null, null, null, null, null);

		cursor.moveToLast();
		while (!cursor.isBeforeFirst()) {
			strLogoImage = cursor.getString(0);
			cursor.moveToPrevious();
		}
		cursor.close();
		database.close();

		if (!strLogoImage.isEmpty()) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		// This runs even with no row: the empty string decodes to zero bytes, BitmapFactory yields
		// no bitmap, and the view is cleared.
		byte[] decodedString = Base64.decode(strLogoImage, Base64.DEFAULT);
		Bitmap photo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		logoImageView.setImageBitmap(photo);
	}

	/**
	 * Removes every row of Logo and shows either the success text or the exception message in a
	 * toast, then refreshLogo clears the image and hides the button.
	 */
	public void deleteLogo(View view) {
		database = dbHelper.getWritableDatabase();

		try {
			String sqlStatement = "delete from Logo";
			database.execSQL(sqlStatement);
			Toast.makeText(this, getResources().getString(R.string.logo_deleted_successful), Toast.LENGTH_LONG).show();
		} catch (Exception exception) {
			Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
		}
		// Closed before refreshLogo opens its own handle through the same helper.
		database.close();
		refreshLogo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request 100 is the gallery pick started by uploadLogo
		switch (requestCode) {
		case 100:
			Intent finishIntent = new Intent();
			// A cancelled pick or a result without a URI is reported as RESULT_CANCELED; every
			// path in this case ends in finish.
			if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
				try {
					Uri selectedImageUri = intent.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column. If the path is missing or the file cannot be decoded, the exception
					// reaches the outer catch and the activity finishes with RESULT_CANCELED.
					Cursor cursor = this.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					bitmap = scaleBitmap(bitmap, 120, 120);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality of 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();

					// Replace the stored logo with the scaled image as Base64
					database = dbHelper.getWritableDatabase();

					// Deleting first means a successful insert leaves the new image as the table's
					// only row, which is the row loadLogo and refreshLogo read.
					try {
						String sqlStatement = "delete from Logo";
						database.execSQL(sqlStatement);

						ContentValues values = new ContentValues();
						values.put("LogoImage", Base64.encodeToString(byteArray, Base64.DEFAULT));

						database.insertOrThrow("Logo", null, values);
						Toast.makeText(this, getResources().getString(R.string.logo_inserted_successful), Toast.LENGTH_LONG).show();
					} catch (Exception exception) {
						// A failure here only shows a toast. If the insert fails after the delete,
						// the table stays empty, and the screen still finishes with RESULT_OK.
						Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
					}
					database.close();
					refreshLogo();

					setResult(RESULT_OK, finishIntent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED, finishIntent);
					finish();
				}
			} else {
				setResult(RESULT_CANCELED, finishIntent);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_logo);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both views must be found before loadLogo, which writes to them.
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		deleteButton = (Button) findViewById(R.id.deleteLogo);

		// Load the logo image, if any, from the local SQLite database file
		loadLogo();
	}

	public void uploadLogo(View view) {
		try {
			// The pick returns a content URI from the external images collection; request code 100
			// has to match the case in onActivityResult.
			Intent mediaChooser = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(mediaChooser, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
