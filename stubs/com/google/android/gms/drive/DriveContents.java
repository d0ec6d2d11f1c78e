// Stand-in for the Google Drive Android API's DriveContents (play-services-drive, no longer served),
// written from this project's calls; not the library's code.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** New contents: the bytes written to getOutputStream become the file's content in createFile. */
public class DriveContents {

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    DriveContents() {
    }

    public OutputStream getOutputStream() {
        return bytes;
    }
}
