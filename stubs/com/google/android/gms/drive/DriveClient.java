// Stand-in for the Google Drive Android API's DriveClient (play-services-drive, no longer served);
// this project only asks for one and calls nothing on it. Not the library's code.
package com.google.android.gms.drive;

public class DriveClient {

    DriveClient() {
    }
}
