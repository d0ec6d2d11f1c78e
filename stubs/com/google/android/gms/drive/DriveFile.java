package com.google.android.gms.drive;
public interface DriveFile { String getDriveId(); }
