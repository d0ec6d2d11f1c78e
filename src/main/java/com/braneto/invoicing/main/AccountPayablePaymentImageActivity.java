/*
 * Attaches a photo of a payment to one account payable number, reads its text with on-device
 * recognition, and lets the user save, copy or remove the result. An image comes from the camera
 * or the gallery after a permission check, goes through a crop screen, is scaled to 900 by 900 and
 * passed to the Play Services text recognizer, whose text blocks fill the edit field. Saving
 * writes the trimmed text to an APYI_ text file in Downloads and stores the bitmap as a Base64 PNG
 * row in AccountPayablesPaymentImage, keyed by the account payable number. On creation any stored
 * row is decoded and recognized again. The back button, the Up button and a confirmed removal each
 * return to NewAccountPayableActivity with the Payment received under "data". The fields bitmap,
 * imageUri, imageText and accountPayableNumber carry state between the dialog, permission and
 * result callbacks.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import com.braneto.invoicing.R;
import com.braneto.invoicing.model.Payment;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;

public class AccountPayablePaymentImageActivity extends AppCompatActivity {

    EditText resultEditText;
    /**
     * Last trimmed text taken from the edit field; the permission callback for request 1 reads it
     * to write the file once storage access is granted.
     */
    String imageText;
    /**
     * Current image, null until an image is cropped or loaded from the database; the save button
     * checks it before storing anything.
     */
    Bitmap bitmap;
    /**
     * Read from the "currentAccountPayableNumber" extra; it keys the database rows and forms the
     * text file name.
     */
    Long accountPayableNumber;
    /**
     * Payment from the "data" extra, passed back unchanged whenever this screen returns to
     * NewAccountPayableActivity.
     */
    Payment accountPayable;
    private Button addImageButton, saveButton, clipboardCopyButton, removeButton;
    ImageView imageView;

    /**
     * Both arrays are filled in onCreate and passed to the permission requests for codes 200 and
     * 400.
     */
    String [] cameraPermissions;
    String [] storagePermissions;
    /**
     * MediaStore entry that the camera writes its photo into; it is saved and restored across
     * recreation so the crop step can still find the photo.
     */
    Uri imageUri;
    /**
     * Opened for each operation and closed when that operation ends, not held for the life of the
     * screen.
     */
    SQLiteDatabase database;
    /**
     * Built at field initialisation for the database "eZInvoice", version 1; every query on this
     * screen goes through it.
     */
    DatabaseHelper databaseHelper = new DatabaseHelper(this, "eZInvoice", null, 1);

    /**
     * The camera path needs both CAMERA and storage write.
     */
    private boolean hasCameraAndStoragePermissions() {
        boolean cameraResult = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storageResult = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return cameraResult && storageResult;
    }

    /**
     * Only the gallery path uses this check; the camera path also needs CAMERA.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handle the result when user makes the dialog selection.
     *
     * @param dialog The dialog in which the selection was made.
     * @param which Which option provided the result.
     */
    private void onImageSourceSelected(DialogInterface dialog, int which) {
        // If Camera option is selected
        if (which == 0) {
            // If camera permission and storage write permission are granted, launch system's Camera activity
            if (!hasCameraAndStoragePermissions()) {
                // The permission result for request 200 launches the camera itself once both are
                // granted, so the user does not have to pick Camera again.
                requestCameraPermissions();
            } else {
                launchCamera();
            }
        }

        // If Gallery option is selected
        if (which == 1) {
            // If storage write permission is granted, launch system's Gallery picker activity
            if (!hasStoragePermission()) {
                // Request 400 is answered in onRequestPermissionsResult, which opens the gallery
                // picker on a grant.
                requestStoragePermission();
            } else {
                launchGalleryPicker();
            }
        }
    }

    /**
     * Launch the system's Camera app activity.
     */
    private void launchCamera() {
        // An empty MediaStore image entry is created first so the camera writes the full-size
        // photo to a known Uri, which onActivityResult later reads from the imageUri field rather
        // than from the result intent.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, "NewPic");
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "Image To Text");

        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Code 1001 matches the camera branch in onActivityResult.
        startActivityForResult(cameraIntent, 1001);
    }

    /**
     * Launch the system's Gallery picker activity.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Code 1000 matches the gallery branch in onActivityResult, where the picked Uri arrives
        // in data.getData().
        startActivityForResult(intent, 1000);
    }

    private void requestCameraPermissions() {
        // Codes 200 and 400 select the matching cases in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, cameraPermissions, 200);
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, 400);
    }

    private void saveTextToFile(String textString) {
        try {
            // %04d pads to at least four digits, so number 42 gives "APYI_0042.txt" while 12345
            // gives "APYI_12345.txt"; the remove button builds the same name to find this file.
            String textAccountPayableNumber = String.format("%04d", accountPayableNumber);
            String textFileName = "APYI_" + textAccountPayableNumber + ".txt";
            File root = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            File textFile = new File(root, textFileName);
            // Any earlier file for the same number is deleted first, so each save replaces the
            // previous text.
            if (textFile.exists()) textFile.delete();
            FileWriter writer = new FileWriter(textFile.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            try {
                bufferedWriter.write(textString);
            } finally {
                // Closing in finally releases the file even when write throws; the outer catch
                // then reports the exception.
                bufferedWriter.close();
            }
            Toast.makeText(this, "Account Payable image text file, " + textFileName +
                    ", was saved to phone Download folder successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure, such as a refused or missing Downloads folder, shows the exception
            // message in place of the success toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Display a dialog to the user so they can tell us how they want to input the image.
     */
    private void showImageSourceDialog() {
        // Position in this array, not the text, is what onImageSourceSelected reads: 0 means
        // Camera and 1 means Gallery.
        String[] options = {" Camera", " Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image").setItems(options, this::onImageSourceSelected).create().show();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery and camera results both go to the crop screen; its own result comes back into
        // this same method under the crop request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).start(this);
            }

            if (requestCode == 1001) {
                // The camera branch uses the stored imageUri because the photo was written to that
                // entry.
                CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
            }
        }

        // The crop screen started above reports back under CROP_IMAGE_ACTIVITY_REQUEST_CODE, and
        // resultCode CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE carries its error. Any other non-OK result,
        // such as a cancel, returns with no toast.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            String resultString = "";
            // Read before branching because the success branch needs its Uri and the error branch
            // needs its exception.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is shown through its Uri and then read back from the
                // ImageView's BitmapDrawable to get a Bitmap for recognition and saving.
                imageView.setImageURI(resultUri);
                imageView.invalidate();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                bitmap = bitmapDrawable.getBitmap();
                final int size = 900;
                // Scaling ignores aspect ratio, so an 1800 by 900 crop has its width halved while
                // its height stays 900, and a square crop keeps its shape.
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                imageView.setImageBitmap(bitmap);
                imageView.invalidate();
                TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
                // When the recognizer is not operational, resultString becomes "Error", the edit
                // field keeps its old text, and the toast below shows the message.
                if (!textRecognizer.isOperational()) {
                    resultString = "Error";
                    textRecognizer.release();
                } else {
                    Frame.Builder frame = new Frame.Builder();
                    frame.setBitmap(bitmap);
                    // Each block's text is appended in the array's index order followed by a
                    // newline, so blocks "A" and "B" give "A\nB\n".
                    SparseArray<TextBlock> items = textRecognizer.detect(frame.build());
                    textRecognizer.release();
                    StringBuilder stringBuilder = new StringBuilder();

                    for (int i = 0; i < items.size(); i++) {
                        TextBlock myItem = items.valueAt(i);
                        stringBuilder.append(myItem.getValue());
                        stringBuilder.append("\n");
                    }
                    resultEditText.setText(stringBuilder.toString());
                    resultEditText.invalidate();
                    // Returning here skips the toast, so a toast appears only for an unavailable
                    // recognizer or a crop error.
                    return;
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                // The exception's string form becomes the toast text.
                resultString += error;
            } else {
                // Any other result, such as a cancelled crop, ends without a message.
                return;
            }
            Toast.makeText(this, resultString, Toast.LENGTH_LONG).show();
        }
    }

    public void loadSavedImage() {
        String imageString = "";
        database = databaseHelper.getWritableDatabase();

        Cursor c = database.rawQuery("SELECT PaymentImage " +
                        "FROM AccountPayablesPaymentImage " +
                        "WHERE AccountPayableNumber=?",
                new String [] {accountPayableNumber.toString()}, null);

        // Zero rows leaves imageString empty, which the check below treats as no stored image.
        int numberOfRow = c.getCount();
        if (numberOfRow > 0) {
            c.moveToFirst();
            // the last matching row wins
            while (!c.isAfterLast()) {
                imageString = c.getString(c.getColumnIndex("PaymentImage"));
                c.moveToNext();
            }
        }
        c.close();
        // The database is closed here; each later operation opens it again through databaseHelper.
        database.close();

        if (!imageString.isEmpty()) {

            // Remove is enabled only when a stored image exists, so there is always a row for it
            // to delete.
            removeButton.setEnabled(true);
            removeButton.invalidate();

            // This reverses the save path, Base64 text to PNG bytes to Bitmap, and sets the bitmap
            // field so Save can store it again without picking a new image.
            byte [] byteArray = Base64.decode(imageString, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();

            // Same recognition as after cropping, but on the stored bitmap as decoded, with no 900
            // by 900 scaling step.
            TextRecognizer textRecognizer = new TextRecognizer.Builder(getApplicationContext()).build();
            if (!textRecognizer.isOperational()) {
                Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
            } else {
                Frame.Builder frame = new Frame.Builder();
                frame.setBitmap(bitmap);
                SparseArray<TextBlock> items = textRecognizer.detect(frame.build());
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < items.size(); i++) {
                    TextBlock myItem = items.valueAt(i);
                    stringBuilder.append(myItem.getValue());
                    stringBuilder.append("\n");
                }
                resultEditText.setText(stringBuilder.toString());
                resultEditText.invalidate();
            }
            // Released after both branches, whether or not recognition ran.
            textRecognizer.release();

        } else {

            removeButton.setEnabled(false);
            removeButton.invalidate();

            // A transparent colour clears any image left in the view.
            imageView.setImageResource(android.R.color.transparent);
            imageView.invalidate();

        }
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent(this, NewAccountPayableActivity.class);
        // CLEAR_TOP brings an existing NewAccountPayableActivity forward and drops the screens
        // above it; finish then closes this one.
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent .putExtra("data",accountPayable);
        startActivity(returnIntent);
        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a camera result that arrives after recreation still knows where
        // the photo was written.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo Uri is kept when this screen is recreated while the camera is open.
        if (savedInstanceState != null) imageUri = savedInstanceState.getParcelable("imageUri");
        setContentView(R.layout.activity_imagetotext);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_accountpayable_payment_image_upload);
        setSupportActionBar(toolbar);
        // The Up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultEditText = findViewById(R.id.resultEt);
        imageView = findViewById(R.id.imageIv);
        addImageButton = findViewById(R.id.button_addimage);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field so the request 1 permission callback can write the same text
                // after a grant.
                imageText = resultEditText.getText().toString().trim();
                if (!imageText.isEmpty()) {
                    // Runtime permission checks exist only from API 23; below that the text file
                    // is written directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_DENIED){
                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Code 1 maps to case 1 in onRequestPermissionsResult, which calls
                            // saveTextToFile with imageText.
                            requestPermissions(permissions,1);
                        } else { saveTextToFile(imageText); }
                    } else { saveTextToFile(imageText); }
                }

                // The image save runs whether or not text was written: empty text skips the file
                // but still stores the image, and a null bitmap shows a failure toast even after
                // the text file was written.
                if (bitmap == null) Toast.makeText(AccountPayablePaymentImageActivity.this,
                        R.string.save_accountpayable_payment_image_fail,Toast.LENGTH_LONG).show();
                else {
                    boolean saved = false;
                    database = databaseHelper.getWritableDatabase();
                    Cursor c = null;
                    // shrink the image step by step until it can be stored
                    for (int size = 1000; size >= 500; size = size-100) {
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                            // PNG is lossless, so the quality value of 100 does not change the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();

                            // Old rows for this number are deleted before each insert, so a retry
                            // never leaves two images for one number.
                            database.execSQL("delete from AccountPayablesPaymentImage where AccountPayableNumber=" +
                                    accountPayableNumber);

                            try {
                                ContentValues values = new ContentValues();
                                values.put("AccountPayableNumber", accountPayableNumber);
                                // DEFAULT inserts line breaks into the Base64 text, and
                                // loadSavedImage decodes with the same flag.
                                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                values.put("PaymentImage", encodedImage);
                                // insertOrThrow throws on failure, so the inner catch moves the
                                // loop on to the next smaller size.
                                database.insertOrThrow("AccountPayablesPaymentImage", null, values);

                                String imageString = "";
                                // The row is read back, and success is counted only if a non-empty
                                // image string is returned.
                                c = database.rawQuery("SELECT PaymentImage " +
                                                "FROM AccountPayablesPaymentImage " +
                                                "WHERE AccountPayableNumber=?",
                                        new String [] {accountPayableNumber.toString()}, null);
                                int numberOfRow = c.getCount();
                                if (numberOfRow > 0) {
                                    c.moveToFirst();
                                    // the last matching row wins
                                    while (!c.isAfterLast()) {
                                        imageString = c.getString(c.getColumnIndex("PaymentImage"));
                                        c.moveToNext();
                                    }
                                }
                                c.close();

                                // On success the stored size is shown, Remove is enabled, and
                                // break stops further shrinking.
                                if (!imageString.isEmpty()) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.invalidate();
                                    saved = true;
                                    removeButton.setEnabled(true);
                                    removeButton.invalidate();
                                    Toast.makeText(AccountPayablePaymentImageActivity.this,
                                            getResources().getString(R.string.accountpayablepaymentimage_inserted_successful),
                                            Toast.LENGTH_LONG).show();
                                    break;
                                }
                            } catch (Exception ex1) {
                                // A failed insert or read closes any open cursor and lets the loop
                                // retry 100 pixels smaller.
                                if (c!= null && !c.isClosed()) {
                                    c.close();
                                }
                            }
                        } catch (Exception ex) { break; }
                    }
                    // Closed once after the loop, whether or not the image was stored.
                    database.close();
                    if (!saved) Toast.makeText(AccountPayablePaymentImageActivity.this,
                            R.string.save_accountpayable_payment_image_fail_1,
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        clipboardCopyButton = findViewById(R.id.button_clipboardcopy);
        clipboardCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageText = resultEditText.getText().toString().trim();

                if (imageText.isEmpty()) Toast.makeText(AccountPayablePaymentImageActivity.this,
                        R.string.copy_clipboard_accountpayable_fail, Toast.LENGTH_LONG).show();
                else {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label describes the clip; only the trimmed text is copied.
                    ClipData clip = ClipData.newPlainText("Account Payable Image Text", imageText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(AccountPayablePaymentImageActivity.this,
                            R.string.copy_clipboard_accountpayable_success, Toast.LENGTH_LONG).show();
                }
            }
        });

        removeButton = findViewById(R.id.button_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(AccountPayablePaymentImageActivity.this);
                builder.title(R.string.do_this_action_question);
                builder.content(R.string.confirm_this_action_question);
                builder.positiveText(R.string.ok);
                builder.negativeText(R.string.cancel);
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.cancelable(false);
                builder.negativeColorRes(R.color.colorAccent);
                builder.positiveColorRes(R.color.colorAccent);

                builder.callback(new MaterialDialog.ButtonCallback() {
                    //  on SUBMIT
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Same name formula as saveTextToFile, so this finds the text file saved
                        // for this number; the toast appears only when such a file existed.
                        String textAccountPayableNumber = String.format("%04d", accountPayableNumber);
                        String textFileName = "APYI_" + textAccountPayableNumber + ".txt";
                        File root = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS);
                        File textFile = new File(root, textFileName);
                        if (textFile.exists()) {
                            textFile.delete();
                            Toast.makeText(AccountPayablePaymentImageActivity.this,
                                    "Account Payable image text file, " + textFileName +
                                            ", was removed from phone Download folder successfully",
                                    Toast.LENGTH_LONG).show();
                        }

                        database = databaseHelper.getWritableDatabase();
                        try {
                            // Deletes every image row for this number; the success toast appears
                            // only if execSQL does not throw.
                            database.execSQL("delete from AccountPayablesPaymentImage where AccountPayableNumber=" +
                                    accountPayableNumber);
                            Toast.makeText(AccountPayablePaymentImageActivity.this,
                                    getResources().getString(R.string.accountpayablepaymentimage_deleted_successful),
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            Toast.makeText(AccountPayablePaymentImageActivity.this,
                                    ex.getMessage(),Toast.LENGTH_LONG).show();
                        }

                        database.close();

                        // After removal the screen returns to NewAccountPayableActivity the same
                        // way as the back button.
                        Intent returnIntent = new Intent(AccountPayablePaymentImageActivity.this,
                                NewAccountPayableActivity.class);
                        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        returnIntent .putExtra("data",accountPayable);
                        startActivity(returnIntent);
                        finish();

                    }
                    //  on CANCEL
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel only closes the dialog; the image, row and text file stay as they
                        // were.
                        dialog.dismiss();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        });

        // Order matters: for request 200, the result handler reads grantResults[0] as the CAMERA
        // entry and grantResults[1] as the storage write entry.
        cameraPermissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Single entry for the gallery path, so request 400 reads only grantResults[0].
        storagePermissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // The extras are read after the views and listeners are set because loadSavedImage uses
        // removeButton, imageView, resultEditText and accountPayableNumber.
        accountPayableNumber = (Long) getIntent().getSerializableExtra("currentAccountPayableNumber");
        accountPayable = (Payment) getIntent().getSerializableExtra("data");
        loadSavedImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {

            Intent returnIntent = new Intent(this, NewAccountPayableActivity.class);
            returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            returnIntent .putExtra("data",accountPayable);
            startActivity(returnIntent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allow;
        boolean writeAccepted;
        // One handler serves codes 1, 200 and 400, issued by the save button,
        // requestCameraPermissions and requestStoragePermission.
        switch (requestCode){
            case 1:{
                //if permission is granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    saveTextToFile(imageText);
                } else { //if permission is denied
                    Toast.makeText(this,"Permission Denied",Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 200: {

                // An empty result, as when the request is interrupted, returns without a toast or
                // a launch.
                if (grantResults.length <= 0) {
                    return;
                }
                allow = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                // The camera opens only if both permissions were granted; otherwise the user sees
                // a toast and must pick Camera again.
                if (allow && writeAccepted) {
                    launchCamera();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
            break;

            case 400: {
                if (grantResults.length <= 0) {
                    return;
                }
                writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // A grant opens the gallery picker right away, continuing the choice made in the
                // dialog.
                if (writeAccepted) {
                    launchGalleryPicker();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

}
