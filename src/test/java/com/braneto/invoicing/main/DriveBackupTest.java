package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.braneto.invoicing.R;
import com.braneto.invoicing.Ui;
import com.braneto.invoicing.model.Client;
import com.googleapis.drive.DriveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in as the user on the stand-in screen that the given one opened; returns that sign-in screen. */
    private static Activity signIn(Activity screen) throws Exception {
        Activity signIn = Ui.follow(screen);
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("owner@example.com");
        Ui.tap(form.getChildAt(1));
        return signIn;
    }

    /** Launcher → Tools tab → the button; signs in as the user on the stand-in screen; returns the screen's last toast. */
    private String runTool(int button) throws Exception {
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(2)); // Tools
        Activity tools = Ui.follow(main);
        Ui.tap(tools.findViewById(button));
        Activity screen = Ui.follow(tools);
        Activity signIn = signIn(screen);
        shadowOf(screen).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The Drive calls run on DriveBackupManager's thread; the screen opens MainActivity when done.
        for (int i = 0; i < 400 && shadowOf(screen).getNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            Ui.idle();
        }
        return Ui.toast();
    }

    /** Starts the Drive stand-in server on a new folder, which it returns, and points the app at it. */
    private File startDrive() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        File folder = Files.createTempDirectory(Paths.get("target"), "drive").toFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_root_url", DriveServer.start(folder)).commit();
        return folder;
    }

    @Test
    public void backupThenRestoreBringsBackADeletedClient() throws Exception {
        File drive = startDrive();
        Ui.insert("Customers", "Name", "Acme Ltd", "GraceDayPaymentPeriod", 30, "TotalMoney", 0);

        assertEquals(app.getString(R.string.db_file_created_success), runTool(R.id.glowButtonBackup));
        SQLiteDatabase database = Ui.db();
        database.delete("Customers", null, null);
        database.close();
        assertEquals(app.getString(R.string.db_file_restored_success), runTool(R.id.glowButtonRestore));

        Activity clients = Ui.start(InvoiceMenuActivity.class, new Intent(app, InvoiceMenuActivity.class).putExtra("tab", "clients"));
        ListView list = clients.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Acme Ltd", ((Client) list.getAdapter().getItem(0)).name);

        // A backup whose content can't be fetched leaves the database as it was, and says so.
        for (File file : drive.listFiles((folder, name) -> !name.endsWith(".json")))
            file.delete();
        assertEquals(app.getString(R.string.db_file_restore_error), runTool(R.id.glowButtonRestore));
        assertEquals(1, Ui.count("Customers", "Name='Acme Ltd'"));
    }

    @Test
    public void firstDriveBackupAfterSignInUploadsOneFile() throws Exception {
        File drive = startDrive();
        Ui.insert("Customers", "Name", "Acme Ltd", "GraceDayPaymentPeriod", 30, "TotalMoney", 0);
        ActivityController<GoogleDriveCreateFileActivity> controller = Robolectric.buildActivity(GoogleDriveCreateFileActivity.class).setup();
        GoogleDriveCreateFileActivity screen = controller.get();
        Activity signIn = signIn(screen);
        // Back from the sign-in screen: onStart, then the sign-in's result, then onResume.
        controller.pause().stop().restart();
        shadowOf(screen).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        controller.resume();
        // The upload runs on the Drive client's thread; the screen finishes when it is done, and a
        // second upload would land soon after.
        for (int i = 0, after = 0; i < 400 && after < 40; i++) {
            Thread.sleep(25);
            Ui.idle();
            after = screen.isFinishing() ? after + 1 : 0;
        }
        assertEquals(app.getString(R.string.db_file_created_success), Ui.toast());
        assertEquals(1, drive.listFiles((folder, name) -> name.endsWith(".json")).length);
    }
}
