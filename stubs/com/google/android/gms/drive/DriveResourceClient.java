// Stand-in for the Google Drive Android API's DriveResourceClient (play-services-drive, no longer
// served), written from this project's calls; not the library's code.
package com.google.android.gms.drive;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * createFile uploads the file through the Drive REST API (v3 files.create with its content) to the
 * root URL in the app's "drive_root_url" setting, Google's by default, so the file lands in the same
 * store as the REST backups, in the "drive" space.
 */
public class DriveResourceClient {

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder("root"));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents());
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        com.google.api.services.drive.Drive drive = new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
                .setRootUrl(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("drive_root_url", com.google.api.services.drive.Drive.DEFAULT_ROOT_URL))
                .build();
        File metadata = new File().setName(changeSet.title).setMimeType(changeSet.mimeType)
                .setStarred(changeSet.starred).setParents(Collections.singletonList(parent.driveId));
        ByteArrayContent content = new ByteArrayContent(changeSet.mimeType, contents.bytes.toByteArray());
        return Tasks.call(executor, () -> new DriveFile(drive.files().create(metadata, content).execute().getId()));
    }
}
