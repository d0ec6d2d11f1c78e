package com.braneto.invoicing.main;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.braneto.invoicing.R;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An activity to handle creation of files in Google Drive.
 */
public class GoogleDriveCreateFileActivity extends GoogleDriveBackupActivity {

    /**
     * Create a new file and save it to Drive.
     */
    private void createDriveFile() {
        // Get a task for the root folder.
        final Task<DriveFolder> rootFolderTask = getDriveClient().getRootFolder();

        // Get a task to create contents.
        final Task<DriveContents> createContentsTask = getDriveClient().createContents();

        // When both tasks are done, upload the database into a new file.
        Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask(task -> uploadDatabase(rootFolderTask, createContentsTask, task))
                .addOnSuccessListener(this, googleDriveFile -> onFileCreated(googleDriveFile))
                .addOnFailureListener(this, exception -> onFileCreateError(exception));
    }

    /**
     * Runs only after both the root-folder task and the contents task have finished, so reading
     * their results here does not block. It copies the local database into the new contents and
     * returns the task that creates the Drive file.
     */
    private Task<DriveFile> uploadDatabase(Task<DriveFolder> rootFolderTask,
                                        Task<DriveContents> createContentsTask, Task<?> task) {

        DriveFolder parent = rootFolderTask.getResult();
        DriveContents contents = createContentsTask.getResult();
        // The local database file has no extension, while the copy on Drive is named eZInvoice.db.
        String inFileName = getDatabasePath("eZInvoice").getPath();
        File inFile = new File(inFileName);

        // Copy the database file into the Drive contents
        OutputStream outputStream = contents.getOutputStream();
        // If the database is missing or a read fails, the exception is printed and the returned
        // task fails with it, so no Drive file is created and the error is shown.
        try {
            InputStream istream = new FileInputStream(inFile);
            byte[] buffer = new byte[4096];
            int numBytes = 0;
            // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte file is
            // written as 4096, 4096 and 1808 bytes.
            while((numBytes = istream.read(buffer, 0, buffer.length)) > 0 ) {
                outputStream.write(buffer, 0, numBytes);
                outputStream.flush();
            }
            outputStream.close();
            istream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return Tasks.forException(ex);
        }

        // Create the initial metadata.
        MetadataChangeSet.Builder changeSetBuilder = new
                MetadataChangeSet.Builder();

        changeSetBuilder.setTitle( "eZInvoice.db");
        changeSetBuilder.setMimeType("application/x-sqlite-3");
        changeSetBuilder.setStarred(true);

        MetadataChangeSet changeSet = changeSetBuilder.build();
        // Create a file in the root folder
        return getDriveClient().createFile(parent, changeSet, contents);
    }

    /**
     * Handle successful creation of the file.
     */
    private void onFileCreated(DriveFile driveFile) {
        Log.e("GDCreateFileActivity", "Drive file id: " + driveFile.getDriveId());

        if( !driveFile.getDriveId().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.db_file_created_success), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Handle failure in creating the file.
     */
    private void onFileCreateError(Exception e) {
        Log.e("GDCreateFileActivity", "Unable to create file", e);
        Toast.makeText(this, getResources().getString(R.string.db_file_create_error), Toast.LENGTH_LONG).show();
        // The activity closes after a failure as well as after a success.
        finish();
    }

    @Override
    protected void onDriveReady() {
        // Each call starts a new upload, so each call creates another Drive file.
        createDriveFile();
    }
}
