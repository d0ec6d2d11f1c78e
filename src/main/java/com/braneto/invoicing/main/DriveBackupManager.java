/*
 * Backs up and restores the local eZInvoice SQLite file through the Drive API's appDataFolder
 * space. A backup starts as an empty Drive file, whose id is then passed to uploadDatabase to
 * store the file's bytes. listBackups finds existing backups newest first, and downloadDatabase
 * writes a chosen backup's bytes over the local file. Each public async method submits to one
 * single-thread executor, so operations run one at a time in call order, and a thrown IOException
 * surfaces as a failed Task.
 */
package com.braneto.invoicing.main;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupManager extends androidx.appcompat.app.AppCompatActivity {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;
    private final android.content.Context context;

    public DriveBackupManager(Drive drive, android.content.Context context) {
        this.drive = drive;
        this.context = context;
    }

    /**
     * Creates only the metadata entry, in appDataFolder, which is private to this app and hidden
     * from the user's Drive view. The returned id is what uploadDatabaseAsync needs.
     */
    private String createBackupFile() throws IOException {
        File metaData = new File()
                .setParents(Collections.singletonList("appDataFolder"))
                .setMimeType("[*/*]")
                .setName("eZInvoice.db");

        File googleFile = drive.files().create(metaData).execute();
        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        } else {
            googleFile.setShared(true);
        }

        return googleFile.getId();
    }

    private FileList listBackups() throws IOException {
        // setFields limits each result to id, name and modifiedTime, so other getters on the
        // listed File objects return null.
        return drive.files().list().setSpaces("appDataFolder")
                .setQ("trashed = false and name contains 'eZInvoice'")
                .setFields("files(id, name, modifiedTime)")
                .setOrderBy("modifiedTime desc").execute();
    }

    private androidx.core.util.Pair<String, String> downloadDatabase(String fileId) throws IOException {
        // Two requests are made: this one fetches metadata for the name, and the next streams the
        // content.
        String name = drive.files().get(fileId).execute().getName();
        // Retrieve the file from Google Drive before the local database is opened for writing, so
        // a failed fetch leaves it as it was.
        InputStream inputStream = drive.files().get(fileId).executeMediaAsInputStream();

        // Open an output stream to save the database file
        FileOutputStream outputStream = new FileOutputStream(context.getDatabasePath("eZInvoice"));

        try (BufferedReader reader =
                     new BufferedReader(new InputStreamReader(inputStream))) {
            // Save the contents of the file to the local database
            byte[] buffer = new byte[4096];
            int readSize;
            // Copies raw bytes 4096 at a time into the file that DatabaseHelper opens; read
            // returns -1 at end of stream, which ends the loop.
            while ((readSize = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, readSize);
                outputStream.flush();
            }
        } finally {
            // Close the output stream, also after a failed read
            outputStream.close();
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // The second element is always empty; the first is the backup's name on Drive.
        return androidx.core.util.Pair.create(name, "");
    }

    /**
     * Reads the whole database file into memory, then replaces the content of the existing Drive
     * file fileId and sets its name to eZInvoice.db.
     */
    private Void uploadDatabase(String fileId) throws IOException {
        File metaData = new File().setName("eZInvoice.db");

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        java.io.File file = context.getDatabasePath("eZInvoice");
        try (InputStream inputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int readSize;
            while ((readSize = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, readSize);
                outputStream.flush();
            }
            outputStream.close();
        } catch (IOException e) {
            // A read failure is logged and fails the upload, so the backup on Drive is left as it
            // was and the caller sees the error.
            e.printStackTrace();
            throw e;
        }

        ByteArrayContent content = new ByteArrayContent("[*/*]", outputStream.toByteArray());

        drive.files().update(fileId, metaData, content).execute();

        // Tasks.call needs a return value, so this returns null for Task<Void>.
        return null;
    }

    public Task<String> createBackupFileAsync() {
        return Tasks.call(executor, this::createBackupFile);
    }

    public Drive getDrive() {
        return drive;
    }

    public Task<FileList> listBackupsAsync() {
        return Tasks.call(executor, this::listBackups);
    }

    public Task<androidx.core.util.Pair<String, String>> downloadDatabaseAsync(String fileId) {
        return Tasks.call(executor, () -> downloadDatabase(fileId));
    }

    public Task<Void> uploadDatabaseAsync(String fileId) {
        return Tasks.call(executor, () -> uploadDatabase(fileId));
    }
}
