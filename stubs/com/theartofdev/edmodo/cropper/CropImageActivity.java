// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), written from this
// project's calls (AccountPayablePaymentImageActivity); not the library's code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image from the intent's Uri in a CropImageView with a "Crop" button. Crop saves the chosen
 * part as a PNG in the cache folder and returns RESULT_OK with its Uri; a failure to read or write the
 * image returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the exception. Back returns RESULT_CANCELED
 * (the Activity default).
 */
public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);

        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + source);
            }
        } catch (Exception e) {
            finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setGuidelines((CropImageView.Guidelines) intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES));

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(cropButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void crop() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            finishWithResult(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWithResult(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, error));
        setResult(resultCode, data);
        finish();
    }
}
