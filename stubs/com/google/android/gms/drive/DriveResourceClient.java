package com.google.android.gms.drive;
import com.google.android.gms.tasks.Task;
public class DriveResourceClient {
    public Task<DriveFolder> getRootFolder() { return null; }
    public Task<DriveContents> createContents() { return null; }
    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) { return null; }
}
