// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth), written from this
// project's calls; not the library's code.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * getSignInIntent opens SignInActivity with the scopes the options ask for; signOut forgets the
 * signed-in account and completes at once.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class)
                .putStringArrayListExtra(GoogleSignIn.SCOPES, GoogleSignIn.scopeUris(options.scopes));
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(activity).edit().clear().commit();
        return Tasks.forResult(null);
    }
}
