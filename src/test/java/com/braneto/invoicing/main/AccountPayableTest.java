/*
 * Drives the account-payable screens end to end on Robolectric. Each test seeds rows into the app
 * database, opens the list from the launcher's Invoice tab, and acts through menus, dialogs and
 * result intents. It then checks toasts, views and table rows. Child screens are built from the
 * intent the parent recorded, and their results are handed back with receiveResult in place of the
 * system's routing. The tests cover list search and sort, creating and reopening a payable with a
 * payment, the paid-status rule, input checks, the cropped payment image from pick to removal, and
 * the camera permission check.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPayableTest {

    /** Launcher → Invoice tab → the Account Payables button. */
    private static InvoiceMenuActivity openList() throws Exception {
        // Tapping bottom-nav child 1 makes MainActivity start InvoiceMenuActivity, which follow
        // then builds. The Account Payables button changes content inside that same activity, so
        // nothing further is followed.
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(1));
        InvoiceMenuActivity menu = (InvoiceMenuActivity) Ui.follow(main);
        Ui.tap(menu.findViewById(R.id.glowButton6));
        return menu;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches through the decor view so that text views in both the toolbar and the content
        // are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the field's text directly. The paid-status test relies on the editor reacting to these
     * changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static NewAccountPayableActivity openRow(InvoiceMenuActivity menu, int position) throws Exception {
        ListView list = menu.findViewById(R.id.list);
        // With a null view only the position and id matter. The list's click listener starts the
        // editor, which follow then builds.
        list.performItemClick(null, position, position);
        return (NewAccountPayableActivity) Ui.follow(menu);
    }

    /** Adds a payment through PaymentPickerActivity and hands its result back to the editor. */
    private static void addPayment(NewAccountPayableActivity editor, String amount) {
        Ui.tap(editor.findViewById(R.id.add_payment_button));
        // The same request intent is later passed to receiveResult, so the editor sees the request
        // code it used.
        Intent request = shadowOf(editor).getNextStartedActivity();
        PaymentPickerActivity picker = Ui.start(PaymentPickerActivity.class, request);
        type(picker, R.id.edit_payment_amt, amount);
        Ui.menu(picker, R.id.action_save);
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Ui.idle();
    }

    private static void seedPayable(long number, String vendor, String status, double amount, double paid) {
        // Dates are in seconds, and TotalMoney equals the invoice amount. The Vendors table's
        // totals are left untouched.
        Ui.insert("AccountPayables", "AccountPayableNumber", number, "VendorName", vendor,
                "InvoiceDate_TimeInSec", 1700000000, "InvoiceDueDate_TimeInSec", 1702000000, "InvoiceAmt", amount,
                "InvoiceClientNote", "", "TermAndCondition", "", "PaidStatus", status, "PaymentAmt", paid, "TotalMoney", amount);
    }

    @Test
    public void listIsFilteredByVendorAndStatus() throws Exception {
        seedPayable(1, "Acme", "Fully Paid", 50, 50);
        seedPayable(2, "Bolt", "No Payment", 70, 0);
        seedPayable(3, "Acme Tools", "Partially Paid", 90, 10);
        InvoiceMenuActivity menu = openList();
        ListView list = menu.findViewById(R.id.list);
        // With no filter, all three seeded rows are listed.
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(menu).clickMenuItem(R.id.accountpayable_search);
        MaterialDialog search = Ui.dialog();
        View filter = search.getCustomView();
        ((EditText) filter.findViewById(R.id.filter_vendor)).setText("acme");
        ((com.rey.material.widget.Spinner) filter.findViewById(R.id.spinner_filter_accountpayable_paidstatus)).setSelection(4);
        // To-dates on the seeded invoice and due days keep rows from any time of those days.
        EstimateListTest.pickDay(menu, filter.findViewById(R.id.filter_invoice_date_to), "accountPayable_date_to", 1700000000);
        EstimateListTest.pickDay(menu, filter.findViewById(R.id.filter_invoice_duedate_to), "accountPayable_duedate_to", 1702000000);
        // The vendor text "acme" matches "Acme" regardless of case, keeping rows 1 and 3. Status
        // position 4 keeps Partially Paid but drops Fully Paid, which leaves only row 3.
        search.getActionButton(DialogAction.POSITIVE).performClick();
        // The filter runs on its own thread and publishes on the main one.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 3; i++) {
            // Polls for at most about one second (100 × 10 ms), stopping as soon as the count
            // leaves 3.
            Thread.sleep(10);
            Ui.idle();
        }

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Number 3 is shown with the APY- prefix and padded to four digits.
        assertEquals("APY-0003", text(row, R.id.text_accountpayable_number));
        assertEquals("Partially Paid", text(row, R.id.text_accountpayable_status));

        // Sorted by vendor after the search: a tap opens the row shown (Acme, Acme Tools, Bolt).
        shadowOf(menu).clickMenuItem(R.id.accountpayable_sort);
        ((com.rey.material.widget.Spinner) Ui.dialog().getCustomView().findViewById(R.id.spinner_sorting_accountpayable)).setSelection(1);
        Ui.answer(DialogAction.POSITIVE);
        list.performItemClick(null, 2, 2);
        // The started intent's Payment extra carries the vendor name in reference. Bolt therefore
        // confirms that position 2 of the vendor-sorted list was opened.
        assertEquals("Bolt", ((com.braneto.invoicing.model.Payment) shadowOf(menu).getNextStartedActivity().getSerializableExtra("data")).reference);
    }

    @Test
    public void newPayableWithOnePaymentIsSavedAndReopened() throws Exception {
        Ui.insert("Vendors", "Name", "Acme", "TotalMoney", 0);
        seedPayable(4, "Acme", "Fully Paid", 25, 25);
        InvoiceMenuActivity menu = openList();
        Ui.tap(menu.findViewById(R.id.add_button));
        NewAccountPayableActivity editor = (NewAccountPayableActivity) Ui.follow(menu);
        // The proposed number is one past the highest seeded number, 4, padded to four digits.
        assertEquals("0005", text(editor, R.id.edit_accountpayable_number));

        type(editor, R.id.edit_invoice_amt, "100");
        type(editor, R.id.edit_note, "April stock");
        addPayment(editor, "40");
        Ui.menu(editor, R.id.action_save);
        assertEquals("Account payable added.", Ui.toast());
        // Paying 40 of 100 gives Partially Paid, and the note is stored in InvoiceClientNote.
        assertEquals(1, Ui.count("AccountPayables", "AccountPayableNumber=5 AND VendorName='Acme' AND PaidStatus='Partially Paid'"
                + " AND InvoiceAmt=100 AND PaymentAmt=40 AND TotalMoney=100 AND InvoiceClientNote='April stock'"));
        assertEquals(1, Ui.count("VendorInvoicePayments", "AccountPayableNumber=5 AND PaymentAmt=40"));
        // 125 is the seeded payable's 25 plus the new 100, so the vendor total reflects both
        // payables and not just the stored 0 plus the new amount.
        assertEquals(1, Ui.count("Vendors", "Name='Acme' AND TotalMoney=125"));

        menu = openList();
        ListView list = menu.findViewById(R.id.list);
        // Position 1 is the new payable 5, listed after the seeded payable 4.
        assertEquals("Partially Paid", text(list.getAdapter().getView(1, null, list), R.id.text_accountpayable_status));
        editor = openRow(menu, 1);
        assertEquals("APY-0005", editor.getSupportActionBar().getTitle().toString());
        // The reopened editor shows the amount with two decimals and the paid total as currency.
        assertEquals("100.00", text(editor, R.id.edit_invoice_amt));
        assertEquals("$40.00", text(editor, R.id.text_paid_amount));
        assertEquals("Partially Paid", text(editor, R.id.text_paid_status));
        assertEquals(1, ((ListView) editor.findViewById(R.id.list_payment)).getAdapter().getCount());
    }

    @Test
    public void paidStatusFollowsAmountAndPayments() throws Exception {
        Ui.insert("Vendors", "Name", "Acme", "TotalMoney", 0);
        NewAccountPayableActivity editor = Ui.start(NewAccountPayableActivity.class);
        type(editor, R.id.edit_invoice_amt, "100");
        assertEquals("No Payment", text(editor, R.id.text_paid_status));
        addPayment(editor, "40");
        assertEquals("Partially Paid", text(editor, R.id.text_paid_status));
        type(editor, R.id.edit_invoice_amt, "40");
        // Payments of 40 now equal the amount of 40, so the status becomes Fully Paid.
        assertEquals("Fully Paid", text(editor, R.id.text_paid_status));
        // No amount yet: payments alone do not make it paid.
        type(editor, R.id.edit_invoice_amt, "");
        assertEquals("No Payment", text(editor, R.id.text_paid_status));
    }

    @Test
    public void badInputSavesNothing() {
        NewAccountPayableActivity editor = Ui.start(NewAccountPayableActivity.class);
        type(editor, R.id.edit_invoice_amt, "100");
        Ui.menu(editor, R.id.action_save);
        // With no vendor rows, the save is refused with a toast.
        assertEquals("Please select a vendor.", Ui.toast());

        Ui.insert("Vendors", "Name", "Acme", "TotalMoney", 0);
        editor = Ui.start(NewAccountPayableActivity.class);
        Ui.menu(editor, R.id.action_save);
        // A vendor exists now, but the amount is empty, so the amount field carries an error.
        assertEquals("Enter an invoice amount above 0.", ((EditText) editor.findViewById(R.id.edit_invoice_amt)).getError().toString());
        // Neither attempt wrote a row.
        assertEquals(0, Ui.count("AccountPayables", null));
    }

    /**
     * Native graphics mode gives real pixel drawing and decoding, which the colour checks on the
     * cropped bitmap need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paymentImageIsPickedCroppedStoredReloadedAndRemoved() throws Exception {
        Ui.insert("Vendors", "Name", "Acme", "TotalMoney", 30);
        seedPayable(7, "Acme", "No Payment", 30, 0);
        NewAccountPayableActivity editor = openRow(openList(), 0);
        Ui.menu(editor, R.id.action_paymentimage);
        Intent imageIntent = shadowOf(editor).getNextStartedActivity();
        // The number travels as a Serializable Long extra, hence 7L.
        assertEquals(7L, imageIntent.getSerializableExtra("currentAccountPayableNumber"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountPayablePaymentImageActivity screen = Ui.start(AccountPayablePaymentImageActivity.class, imageIntent);

        // A blue photo with a red middle; the crop screen starts at the middle 80%.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        // clipRect limits drawColor to 10..90 on both axes, giving an 80×80 red square centred in
        // blue.
        canvas.clipRect(10, 10, 90, 90);
        canvas.drawColor(Color.RED);
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Ui.tap(screen.findViewById(R.id.button_addimage));
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 is the choice that starts the gallery pick checked next.
        sources.getListView().performItemClick(null, 1, 1);
        Ui.idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image comes back as a file URI, after which the screen starts the crop
        // activity.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent cropRequest = shadowOf(screen).getNextStartedActivity();
        CropImageActivity crop = Ui.start(CropImageActivity.class, cropRequest);
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        // Tapping the second child of the crop layout completes the crop and leaves a result
        // intent to hand back.
        Ui.tap(cropLayout.getChildAt(1));
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Ui.idle();
        // No Google Play services here: the recognizer is not operational and the code says so.
        assertEquals("Error", Ui.toast());

        Ui.tap(screen.findViewById(R.id.button_save));
        assertEquals("Payment image saved.", Ui.toast());
        // Exactly one image row is stored under payable 7.
        assertEquals(1, Ui.count("AccountPayablesPaymentImage", "AccountPayableNumber=7"));

        // Rebuilding the screen with the same intent loads the stored image back from the table.
        screen = Ui.start(AccountPayablePaymentImageActivity.class, imageIntent);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageIv)).getDrawable()).getBitmap();
        // Only the red middle came through the crop.
        assertEquals(Color.RED, shown.getPixel(0, 0));
        // Red at two opposite corners shows that the crop kept the middle 80% and none of the blue
        // border.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1));
        assertTrue(screen.findViewById(R.id.button_remove).isEnabled());

        Ui.tap(screen.findViewById(R.id.button_remove));
        // Removal asks for confirmation, and the positive button deletes the row.
        Ui.answer(DialogAction.POSITIVE);
        assertEquals(0, Ui.count("AccountPayablesPaymentImage", null));
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewAccountPayableActivity.class.getName(), back.getComponent().getClassName());
        // After removal the screen goes back to the editor, with payable 7 as its Payment extra.
        assertEquals(7L, (long) ((com.braneto.invoicing.model.Payment) back.getSerializableExtra("data")).number);
    }

    @Test
    public void cameraNeedsBothPermissions() {
        Ui.insert("Vendors", "Name", "Acme", "TotalMoney", 30);
        seedPayable(7, "Acme", "No Payment", 30, 0);
        AccountPayablePaymentImageActivity screen = Ui.start(AccountPayablePaymentImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPayablePaymentImageActivity.class)
                        .putExtra("currentAccountPayableNumber", 7L));
        // Camera granted, storage write refused: the camera must not start.
        screen.onRequestPermissionsResult(200, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Request code 200 with one grant and one denial gives the denial toast.
        assertEquals("Permission Denied", Ui.toast());
        // No activity was started, so no camera intent was sent.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
