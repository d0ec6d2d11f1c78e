/*
 * Tests the settings screen on Robolectric: text rows that each edit a one-row table, the address
 * dialog, the Up and Back exits, and picking, scaling, storing and deleting the logo, QR code and
 * signature images. A content provider registered under the "gallery" authority answers a picked
 * Uri with the real path of a PNG written to the cache directory, so a pick result can be given
 * without a gallery app. stored() asserts that a table holds exactly one row, which tells a
 * replaced row apart from an added one.
 */
package com.braneto.invoicing.main;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The gallery's side of a pick: answers the MediaStore DATA query with the path the picked Uri carries. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection, arguments and order, and answers with one row whose only value is the
         * Uri's path; MatrixCursor needs rows as long as the column list, so a projection of more
         * than one column makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] { uri.getPath() });
            return cursor;
        }
        /**
         * The remaining methods return null or 0; the tests only query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static SettingActivity openSettings() throws Exception {
        MainActivity main = Ui.start(MainActivity.class);
        // Bottom-bar child 4 is the fifth item, the one NavigationTest expects to start
        // SettingActivity.
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(4));
        return (SettingActivity) Ui.follow(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's Up arrow. */
    private static void up(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Taps every ImageButton child of the toolbar; the navigation arrow is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                Ui.tap(toolbar.getChildAt(i));
    }

    /** The value of the one row the table must hold. */
    private static String stored(String table) {
        SQLiteDatabase database = Ui.db();
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        // The table name is the failure message, so a failure names the table that held zero or
        // several rows.
        assertEquals(table, 1, cursor.getCount());
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        // Cursor and database are closed before returning, so each call stands alone.
        database.close();
        return value;
    }

    @Test
    public void eachRowReplacesItsOneRowAndShowsIt_UpAndBackReturnToMain() throws Exception {
        // tables[i] and rows[i] describe the same setting: its table and column, then its row,
        // dialog field and shown text.
        String[][] tables = { { "MyContact", "ContactNo" }, { "MyCurrency", "Currency" },
                { "MyTermAndCondition", "TermAndCondition" }, { "MyInvoiceTermAndCondition", "TermAndCondition" },
                { "MyClientNote", "ClientNote" }, { "MyInvoiceClientNote", "ClientNote" } };
        int[][] rows = { // row, dialog field, shown value
                { R.id.settings_contactno_layout, R.id.setting_contactno_edit, R.id.settings_contactno_text },
                { R.id.settings_currency_layout, R.id.setting_currency_edit, R.id.settings_currency_text },
                { R.id.settings_termandcondition_layout, R.id.setting_termandcondition_edit, R.id.settings_termandcondition_text },
                { R.id.settings_termandcondition_invoice_layout, R.id.setting_termandcondition_invoice_edit, R.id.settings_termandcondition_invoice_text },
                { R.id.settings_clientnote_layout, R.id.setting_clientnote_edit, R.id.settings_clientnote_text },
                { R.id.settings_clientnote_invoice_layout, R.id.setting_clientnote_invoice_edit, R.id.settings_clientnote_invoice_text } };
        // Each table starts with the single row "old i", so the screen and the dialog have a value
        // to show before the edit.
        for (int i = 0; i < tables.length; i++)
            Ui.insert(tables[i][0], tables[i][1], "old " + i);

        SettingActivity settings = openSettings();
        for (int i = 0; i < rows.length; i++) {
            assertEquals("old " + i, text(settings, rows[i][2]));
            Ui.tap(settings.findViewById(rows[i][0]));
            EditText field = Ui.dialog().getCustomView().findViewById(rows[i][1]);
            assertEquals("old " + i, field.getText().toString());
            field.setText("new " + i);
            Ui.answer(DialogAction.POSITIVE);
            assertEquals("new " + i, text(settings, rows[i][2]));
            // stored() also asserts one row, so the save must replace the old row, not add a
            // second one.
            assertEquals("new " + i, stored(tables[i][0]));
        }

        // MyAddress is empty and the saves above re-read it: every field of the dialog is still kept.
        Ui.tap(settings.findViewById(R.id.settings_address_layout));
        View form = Ui.dialog().getCustomView();
        ((EditText) form.findViewById(R.id.setting_companyName_edit)).setText("Acme");
        ((EditText) form.findViewById(R.id.setting_city_edit)).setText("Springfield");
        ((EditText) form.findViewById(R.id.setting_country_edit)).setText("US");
        Ui.answer(DialogAction.POSITIVE);
        // The shown text joins the three filled fields with ", ", while the stored row holds them
        // as the single string checked next.
        assertEquals("Acme, Springfield, US", text(settings, R.id.settings_address_text));
        assertEquals("Acme|#|#|#Springfield|#|#|#US", stored("MyAddress"));

        up(settings);
        // Up starts MainActivity, and Back starts it too.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedImageIsStoredShownAndDeleted_UpReturns_LogoQrCodeSignature() throws Exception {
        // A 600 x 200 PNG; try-with-resources closes the stream so the file is complete before the
        // provider's path is read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // The absolute path begins with "/", so the Uri's authority is gallery and its path is the
        // file's path.
        Intent picked = new Intent().setData(Uri.parse("content://gallery" + file.getAbsolutePath()));

        int[] rows = { R.id.settings_logo_layout, R.id.settings_qrcode_layout, R.id.settings_digitalsignature_layout };
        int[] images = { R.id.logoImageView, R.id.QRCodeImageView, R.id.digitalSignatureImageView };
        int[] deletes = { R.id.deleteLogo, R.id.deleteQRCode, R.id.deleteDigitalSignature };
        String[] tables = { "Logo", "QRCode", "MyDigitalSignature" };
        // Each screen fits the 600x200 picture in its own bound: 120x120, 500x500, 300x120.
        String[] sizes = { "120x40", "500x166", "300x100" };

        SettingActivity settings = openSettings();
        for (int i = 0; i < rows.length; i++) {
            Ui.tap(settings.findViewById(rows[i]));
            Activity screen = Ui.follow(settings);
            // Nothing is stored yet, so the delete control is hidden.
            assertEquals(View.GONE, screen.findViewById(deletes[i]).getVisibility());
            Ui.tap(((ViewGroup) screen.findViewById(images[i]).getParent()).getChildAt(1)); // Upload
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Answers the ACTION_PICK request with RESULT_OK and the gallery Uri, as
            // onActivityResult would receive them.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked);
            assertTrue(screen.isFinishing());
            // The value is unused; the call is made for its one-row assertion.
            stored(tables[i]);

            // Reopened, the screen shows the stored image at its bounded size.
            Ui.tap(settings.findViewById(rows[i]));
            screen = Ui.follow(settings);
            ImageView image = screen.findViewById(images[i]);
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(sizes[i], shown.getWidth() + "x" + shown.getHeight());
            Ui.tap(screen.findViewById(deletes[i]));
            // Delete leaves the table empty and hides the delete control again.
            assertEquals(0, Ui.count(tables[i], null));
            assertEquals(View.GONE, screen.findViewById(deletes[i]).getVisibility());
            up(screen); // back to the Settings screen, as Back goes
            assertTrue(screen.isFinishing());
        }
    }
}
