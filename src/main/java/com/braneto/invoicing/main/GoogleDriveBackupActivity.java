package com.braneto.invoicing.main;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;

import com.braneto.invoicing.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;

import java.util.HashSet;
import java.util.Set;

// This activity signs the user in to Google Drive before a backup is uploaded or downloaded.

public abstract class GoogleDriveBackupActivity extends Activity {
    /**
     * driveClient stays null until a sign-in succeeds.
     */
    private DriveResourceClient driveClient;

    /**
     * This method connects to the Google Drive account and sets the Drive client
     * once the user credentials have been validated.
     *
     * @param signInAccount The signed-in GoogleSignInAccount
     */
    private void connectDriveAccount(GoogleSignInAccount signInAccount) {
        //Inject the Drive Api
        Drive.getDriveClient(getApplicationContext(),signInAccount);

        //Get access to the Drive Client and call the onDriveReady method
        driveClient = Drive.getDriveResourceClient(getApplicationContext(),signInAccount);
        // driveClient is assigned first, so subclasses can call getDriveClient inside
        // onDriveReady.
        onDriveReady();
    }


    /**
     * This method should be implemented to execute anything once the user credentials have been
     * validated and the Drive client is ready to be used.
     */
    protected abstract void onDriveReady();


    /**
     * Getter for the Drive API
     *
     * @return Returns the Drive client or null if the user is not logged in
     */
    protected DriveResourceClient getDriveClient() {
        return driveClient;
    }


    /**
     * This method validates if the user is already logged in and has granted permissions to
     * access its Drive account. If not, then it will start the sign-in process.
     */
    protected void startSignIn() {

        //Define the scopes required
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // A stored account is reused only if it already holds every scope in requiredScopes.
        // Otherwise the interactive sign-in runs.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            connectDriveAccount(signInAccount);
        } else {
            GoogleSignInOptions.Builder signInOptionsBuilder =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            signInOptionsBuilder.requestScopes(Drive.SCOPE_FILE);

            // The result of the sign-in Intent is handled in onActivityResult.
            startActivityForResult(GoogleSignIn.getClient(this, signInOptionsBuilder.build()).getSignInIntent(), 0);
        }
    }


    /**
     * Once the user has granted permissions, it connects to its Drive account
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // A cancelled or failed sign-in finishes the activity, so onDriveReady never runs.
                if (resultCode != RESULT_OK) {
                    Log.e("GDBackupActivity", "Sign-in failed");
                    Toast.makeText(this,getResources().getString(R.string.fail_signin_googledrive),Toast.LENGTH_LONG).show();
                    finish();
                    return ;
                }

                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                // Even with RESULT_OK the returned task may not be successful. That path also
                // finishes the activity.
                if (getAccountTask.isSuccessful()) {
                    // onStart runs first on the way back and has already connected with the
                    // account the sign-in stored; connecting again would run onDriveReady twice.
                    if (driveClient == null) connectDriveAccount(getAccountTask.getResult());
                } else {
                    Log.e("GDBackupActivity", "Sign-in failed.");
                    Toast.makeText(this,getResources().getString(R.string.fail_signin_googledrive),Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sign-in runs on every onStart, so onDriveReady can run more than once per instance, and
        // subclasses must allow for that.
        startSignIn();
    }
}
