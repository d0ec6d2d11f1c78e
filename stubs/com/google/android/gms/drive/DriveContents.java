package com.google.android.gms.drive;
public interface DriveContents { java.io.OutputStream getOutputStream(); }
