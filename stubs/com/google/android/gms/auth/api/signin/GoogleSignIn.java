// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth), written from this project's
// calls; not the library's code. Sign-in needs Play services, which this machine does not have.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in account is the one last confirmed on SignInActivity; it is kept in the app's
 * "GoogleSignIn" preferences (address and granted scope URIs) until GoogleSignInClient.signOut.
 */
public final class GoogleSignIn {

    static final String EMAIL = "email";
    static final String SCOPES = "scopes";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String email = store.getString(EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, scopes(store.getStringSet(SCOPES, new HashSet<String>())));
    }

    /** The account SignInActivity returned; a failed task when the result holds none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EMAIL) == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EMAIL), scopes(data.getStringArrayListExtra(SCOPES))));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
    }

    static ArrayList<String> scopeUris(Collection<Scope> scopes) {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        return uris;
    }

    private static Set<Scope> scopes(Collection<String> uris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }
}
