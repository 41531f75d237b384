/*
 * Uploads one file synchronously to the given Dropbox folder under the file's own name,
 * overwriting any file already there. Success is recorded in a flag. Failures in opening, reading
 * or uploading are printed and leave the flag false, so callers check isUpload instead of catching
 * exceptions. The calling thread blocks until the request ends.
 */
package com.miretor.callrecorder.ui;

import android.content.Context;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads one recording to a Dropbox folder. execute() returns once the upload has ended, and
 * isUpload() then tells whether it succeeded.
 */
public class UploadCallData {

    private final DropboxAPI<AndroidAuthSession> mApi;
    private final String mPath;
    private final File mFile;
    private boolean upload;

    public UploadCallData(Context context, DropboxAPI<AndroidAuthSession> api, String dropboxPath,
            File file) {
        mApi = api;
        mPath = dropboxPath;
        mFile = file;
    }

    public void execute() {
        // Reset so that a repeated execute reports only its own result.
        upload = false;
        try {
            FileInputStream fis = new FileInputStream(mFile);
            try {
                // The folder path and file name are joined directly, so dropboxPath must end with
                // a slash for the name to land inside the folder.
                mApi.putFileOverwriteRequest(mPath + mFile.getName(), fis, mFile.length()).upload();
                upload = true;
            } finally {
                fis.close();
            }
        } catch (DropboxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isUpload() {
        return upload;
    }
}
