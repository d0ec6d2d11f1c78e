/*
 * Backs up the app's database to Google Drive's app-data space through the Drive REST API, as a
 * chain of asynchronous steps started from onCreate. It first signs out any cached Google account
 * and then starts the sign-in screen, whose result comes back through onActivityResult with
 * request code 1. A successful sign-in builds a Drive client with the DRIVE_APPDATA scope and
 * wraps it in a DriveBackupManager kept in driveService. That manager creates a backup file, and
 * the database is then uploaded into the file id it returns. Toasts report failures, and after the
 * upload step MainActivity is started whether or not the upload worked.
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

import java.util.Collections;

public class GoogleRestAPIBackupActivity extends AppCompatActivity
{
    /**
     * Null until onAccountSignedIn builds it, so createFileViaRest and saveBackupFile do nothing
     * if they are reached before a successful sign-in.
     */
    private DriveBackupManager driveService;
    private GoogleSignInClient signInClient;

    /**
     * The single permission that requestInternetPermission passes to
     * ActivityCompat.requestPermissions.
     */
    private static String[] permissions = {Manifest.permission.INTERNET};

    /**
     * Creates a new file via the Drive REST API.
     */
    private void createFileViaRest() {
        if (driveService != null) {
            Log.d("GRAPIBackup", "Creating a file via REST.");
            // First backup step: the id of the new file goes to onFileCreated, which hands it to
            // saveBackupFile so the database is written into that same file.
            driveService.createBackupFileAsync()
                    .addOnSuccessListener(fileId -> onFileCreated(fileId))
                    .addOnFailureListener(e -> onFileCreateError(e));
        }
    }

    /**
     * Signing out first means the sign-in that follows does not start from the previously
     * signed-in account. requestSignIn is called only from the completion listener, so it waits
     * until the sign-out task has finished, whether that task succeeded or failed.
     */
    private void signOutAndSignIn() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.d("GRAPIBackup", "Signed out");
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
        // Turns the Intent returned by the sign-in screen into an account. Any failure to get the
        // account goes to onSignInError instead of onAccountSignedIn.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> onAccountSignedIn(googleAccount))
                .addOnFailureListener(e -> onSignInError(e));
    }

    private void onFileCreated(String fileId) {
        saveBackupFile(fileId);
    }

    /**
     * This only logs the error and shows a toast. Unlike the save step, it does not open
     * MainActivity, so the user stays on this screen.
     */
    private void onFileCreateError(Exception e) {
        Log.e("GRAPIBackup", "Couldn't create file via REST.", e);
        Toast.makeText(this, getResources().getString(R.string.db_file_create_error), Toast.LENGTH_LONG).show();
    }

    private void onAccountSignedIn(GoogleSignInAccount googleAccount) {
        Log.d("GRAPIBackup", "Signed in as " + googleAccount.getEmail());

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        // Binds the credential to the account that just signed in, so Drive requests are
        // authorized with that account's DRIVE_APPDATA grant.
        credential.setSelectedAccount(googleAccount.getAccount());
        // The root URL comes from the default shared preferences key drive_root_url. When that key
        // is unset, it falls back to Drive.DEFAULT_ROOT_URL.
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Drive API Migration")
                        .setRootUrl(android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("drive_root_url", Drive.DEFAULT_ROOT_URL))
                        .build();

        driveService = new DriveBackupManager(googleDriveService, this);

        createFileViaRest();
    }

    private void onSignInError(Exception e) {
        Log.e("GRAPIBackup", "Unable to sign in.", e);
        Toast.makeText(this, getResources().getString(R.string.fail_signin_googledrive), Toast.LENGTH_LONG).show();
    }

    /**
     * Final step on success. The Void result carries nothing, and MainActivity is started without
     * this activity calling finish.
     */
    private void onBackupSaved(Void _void) {
        Toast.makeText(this, getResources().getString(R.string.db_file_created_success), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void onBackupSaveError(Exception e) {
        Log.e("GRAPIBackup", "Unable to save file via REST.", e);
        Toast.makeText(this, getResources().getString(R.string.db_file_create_error), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        // Request code 1 matches the code used in requestSignIn. A cancelled sign-in (any result
        // other than RESULT_OK) or a null Intent ends the flow with no message, and the activity
        // stays open.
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
     * Starts a sign-in activity flow.
     */
    private void requestSignIn() {
        Log.d("GRAPIBackup", "Requesting sign-in");

        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder()
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();

        // Unlike the client in signOutAndSignIn, this one adds requestEmail, which is what lets
        // onAccountSignedIn log the account's email.
        signInClient = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(signInClient.getSignInIntent(), 1);
    }

    /**
     * Saves the backup to the Drive file with the given id.
     */
    private void saveBackupFile(String mDriveFileId) {
        if (driveService != null) {
            Log.d("GRAPIBackup", "Saving " + mDriveFileId + " via REST");

            // Second backup step: uploads the database into the file created in step one. Both the
            // success and the failure handler then open MainActivity.
            driveService.uploadDatabaseAsync(mDriveFileId)
                    .addOnSuccessListener(result -> onBackupSaved(result))
                    .addOnFailureListener(e -> onBackupSaveError(e));
        }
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
