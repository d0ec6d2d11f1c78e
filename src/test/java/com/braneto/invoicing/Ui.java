/*
 * Helpers the Robolectric tests call to act as the user. Each action that can post work runs the
 * main looper afterwards, so its effects are visible when the helper returns. The database helpers
 * open the app's own eZInvoice database through DatabaseHelper and close it before returning. The
 * exception is db(), whose caller must close the handle.
 */
package com.braneto.invoicing;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braneto.invoicing.main.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the user: start screens, tap, answer dialogs, and seed or read the database. */
public final class Ui {

    /**
     * Runs every task queued on the main looper, such as posted UI updates and dialog shows.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that the given one asked for last, as the phone would. */
    public static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent. A second call sees the next one, or
        // null if nothing else was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Taps an options-menu item: the activity, then its fragments, see it. */
    public static void menu(Activity activity, int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Idles first so that a dialog shown by a posted task exists before the latest dialog is
     * fetched.
     */
    public static MaterialDialog dialog() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static void answer(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), "eZInvoice", null, 1).getWritableDatabase();
    }

    /** Inserts one row: column, value, column, value, ... */
    public static void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Every value is stored as its String.valueOf text; for example, 1700000000 becomes
        // "1700000000" and SQLite's column affinity converts it back. An odd argument count fails
        // on the missing last value.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        SQLiteDatabase database = db();
        database.insertOrThrow(table, null, values);
        database.close();
    }

    public static int count(String table, String where, String... args) {
        SQLiteDatabase database = db();
        // Passing null for the columns selects all of them, and a null where clause counts every
        // row.
        android.database.Cursor cursor = database.query(table, null, where, args, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }
}
