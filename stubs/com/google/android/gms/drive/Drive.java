// PLACEHOLDER for issue 9 helper
package com.google.android.gms.drive;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) { return new DriveClient(); }
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) { return new DriveResourceClient(); }
}
