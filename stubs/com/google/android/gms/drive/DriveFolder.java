package com.google.android.gms.drive;
public interface DriveFolder {}
