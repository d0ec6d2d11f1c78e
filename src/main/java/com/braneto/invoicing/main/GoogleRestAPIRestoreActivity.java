/*
 * Restores the app's database from a backup kept in Google Drive's app-data space, using the Drive
 * REST API. The sign-in chain is the same as on the backup screen. onCreate signs out and starts
 * the sign-in screen with request code 1, and a good result builds a Drive client wrapped in a
 * DriveBackupManager. The manager lists the backups, and onFileListReceived keeps the file named
 * eZInvoice.db that has the latest modified time. It deletes, on background threads, any such file
 * found older than the latest one seen so far, then downloads the chosen file. A finished
 * download, a sign-in failure and a download failure each open MainActivity, while a failed
 * listing is only logged.
 */
package com.braneto.invoicing.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.braneto.invoicing.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.Collections;

public class GoogleRestAPIRestoreActivity extends AppCompatActivity
{
    private DriveBackupManager driveService;
    private GoogleSignInClient signInClient;

    private static String[] permissions = {Manifest.permission.INTERNET};
    /**
     * Latest modified time seen so far, in the Drive DateTime's milliseconds. It starts at 0 so
     * the first matching file qualifies. As a field, it keeps its value across list results
     * handled by this activity.
     */
    long lastModified = 0L;
    /**
     * Id of the chosen backup. It stays null when no file named eZInvoice.db is found, and that
     * null is what shows the no-backup message.
     */
    String backupFileId;

    /**
     * Same sign-out-then-sign-in order as on the backup screen: requestSignIn runs only from the
     * sign-out completion listener.
     */
    private void signOutAndSignIn() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder()
                        .requestScopes(new Scope( DriveScopes.DRIVE_APPDATA))
                        .build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("GRAPIRestore", "Signed out");
                requestSignIn();
            }
        });

        signInClient.signOut();
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #requestSignIn()}.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> onAccountSignedIn(googleAccount))
                .addOnFailureListener(e -> onSignInError(e));
    }

    private void onAccountSignedIn(GoogleSignInAccount googleAccount) {
        Log.d("GRAPIRestore", "Signed in as " + googleAccount.getEmail());

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(googleAccount.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Drive API Migration")
                        .setRootUrl(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                        .build();

        // From here on driveService is non-null, so queryBackupFiles and readBackupFile can go
        // ahead.
        driveService = new DriveBackupManager(googleDriveService, this);

        queryBackupFiles();
    }

    /**
     * Unlike on the backup screen, a sign-in failure here also opens MainActivity after the toast.
     */
    private void onSignInError(Exception e) {
        Log.e("GRAPIRestore", "Unable to sign in.", e);
        Toast.makeText(this, getResources().getString(R.string.db_file_restore_error), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void onFileListReceived(FileList fileList) {
        // Only files named exactly eZInvoice.db are considered. A file whose name or modified time
        // is null throws inside the try; the exception is printed and the loop moves on to the
        // next file.
        for( File gFile : fileList.getFiles()) {
            try {
                if( gFile.getName().equals("eZInvoice.db") ) {
                    // Using >= lets a later file with an equal time replace the earlier choice.
                    // Example: with times 9 and then 5, the first file is kept, and the second is
                    // deleted because 5 < 9.
                    if( gFile.getModifiedTime().getValue() >= lastModified ) {
                        lastModified = gFile.getModifiedTime().getValue();
                        backupFileId = gFile.getId();
                    }
                    else {
                        // Delete older backups in the background
                        String fileId = gFile.getId();

                        // The delete runs on its own thread because execute() is a blocking
                        // network call. An error there is only printed and does not stop the
                        // restore.
                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    driveService.getDrive().files().delete(fileId).execute();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }};
                        t.start();
                    }
                }
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }
        }

        // An empty id is skipped with no message; only a null id shows db_no_backup_error.
        if( backupFileId != null ) {
            if( !backupFileId.equals("") ) {
                readBackupFile(backupFileId);
            }
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.db_no_backup_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The Pair from the download is not read; this handler only shows the toast and switches to
     * MainActivity.
     */
    private void onBackupRestored(androidx.core.util.Pair result) {
        Toast.makeText(this, getResources().getString(R.string.db_file_restored_success), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // Request code 1 matches the code used in requestSignIn. A cancelled sign-in or a null
        // Intent ends the flow with no message.
        if( requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if(resultData != null) {
                handleSignInResult(resultData);
            }
        }

        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runtime permission requests exist only from API 23 (M) on, so older versions skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestInternetPermission(this);
        }
        signOutAndSignIn();
    }

    /**
     * Queries Drive for the backup files.
     */
    private void queryBackupFiles() {
        if (driveService != null) {
            Log.d("GRAPIRestore", "Querying for files via REST");

            // A listing failure is only logged: no toast is shown and the user stays on this
            // screen.
            driveService.listBackupsAsync()
                    .addOnSuccessListener(files -> onFileListReceived(files))
                    .addOnFailureListener(e -> Log.e("GRAPIRestore", "Unable to query files via REST.", e));
        }
    }

    /**
     * Downloads the backup file identified by {@code fileId}.
     */
    private void readBackupFile(String fileId) {
        if (driveService != null) {
            Log.d("GRAPIRestore", "Reading file " + fileId + " via REST");
            // A download failure is logged and shown, and MainActivity opens as after a restore.
            driveService.downloadDatabaseAsync(fileId)
                    .addOnSuccessListener(result -> onBackupRestored(result))
                    .addOnFailureListener(e -> {
                        Log.e("GRAPIRestore", "Couldn't read file via REST.", e);
                        Toast.makeText(this, getResources().getString(R.string.db_file_restore_error), Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, MainActivity.class));
                    });
        }
    }

    /**
     * Starts a sign-in activity flow.
     */
    private void requestSignIn() {
        Log.d("GRAPIRestore", "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder()
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();

        // The requestEmail option added here is what lets onAccountSignedIn log the account's
        // email.
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(signInClient.getSignInIntent(), 1);
    }

    public static void requestInternetPermission(Activity activity)
    {
        // Check if we have internet permission
        int internetPermission = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);

        // The prompt is shown only when the permission is not yet granted, and request code 7 is
        // passed along with it.
        if (internetPermission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions( activity, permissions, 7);
        }
    }
}
