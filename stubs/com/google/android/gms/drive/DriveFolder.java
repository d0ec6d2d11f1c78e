// Stand-in for the Google Drive Android API's DriveFolder (play-services-drive, no longer served);
// this project calls nothing on it. Not the library's code.
package com.google.android.gms.drive;

/** A folder, known by its Drive id ("root" for My Drive). */
public class DriveFolder {

    final String driveId;

    DriveFolder(String driveId) {
        this.driveId = driveId;
    }
}
