// Stand-in for Play services' GoogleAuthUtil (play-services-auth-base): the two calls that
// google-api-client-android's GoogleAccountCredential makes; not the library's code.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** A fresh token for the account signed in on the sign-in stand-in; any other account has none. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException(accountName + " is not signed in");
        }
        return UUID.randomUUID().toString();
    }

    /** Tokens are not kept, so there is none to clear. */
    public static void clearToken(Context context, String token) {
    }
}
