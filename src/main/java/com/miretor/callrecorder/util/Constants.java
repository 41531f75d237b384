/*
 * Holds the recordings folder path, which ends in a slash so file names can be appended directly.
 */
package com.miretor.callrecorder.util;

import android.os.Environment;

public class Constants {

    /** The recordings folder on external storage; object ids are file names inside it. */
    public static final String CALL_RECORDER_Folder =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecorder/";
}
