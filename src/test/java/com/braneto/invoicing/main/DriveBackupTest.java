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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launcher → Tools tab → the button; signs in as the user on the stand-in screen; returns the screen's last toast. */
    private String runTool(int button) throws Exception {
        MainActivity main = Ui.start(MainActivity.class);
        Ui.tap(((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(2)); // Tools
        Activity tools = Ui.follow(main);
        Ui.tap(tools.findViewById(button));
        Activity screen = Ui.follow(tools);
        Activity signIn = Ui.follow(screen);
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("owner@example.com");
        Ui.tap(form.getChildAt(1));
        shadowOf(screen).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // The Drive calls run on DriveBackupManager's thread; the screen opens MainActivity when done.
        for (int i = 0; i < 400 && shadowOf(screen).getNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            Ui.idle();
        }
        return Ui.toast();
    }

    @Test
    public void backupThenRestoreBringsBackADeletedClient() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("drive_root_url",
                DriveServer.start(Files.createTempDirectory(Paths.get("target"), "drive").toFile())).commit();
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
    }
}
