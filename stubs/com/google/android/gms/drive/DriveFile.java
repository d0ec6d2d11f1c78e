// Stand-in for the Google Drive Android API's DriveFile (play-services-drive, no longer served),
// written from this project's calls; not the library's code.
package com.google.android.gms.drive;

/** A created file; its id is the one the Drive REST server gave it. */
public class DriveFile {

    private final String driveId;

    DriveFile(String driveId) {
        this.driveId = driveId;
    }

    public String getDriveId() {
        return driveId;
    }
}
