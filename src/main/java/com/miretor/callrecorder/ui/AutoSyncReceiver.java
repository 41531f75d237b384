/*
 * On a broadcast, uploads call recordings not yet marked as synced to the linked Dropbox account.
 * onReceive does nothing without a network or a linked account. Otherwise it builds a fresh
 * DataManager and Dropbox client and runs syncHistories. For each unsynced history, syncHistories
 * finds the recording file by object id under the recorder folder, hands it to an UploadCallData
 * task, and marks the history synced when isUpload reports success. Any exception ends the loop
 * and is only printed.
 */
package com.miretor.callrecorder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.sync.Dropbox;
import com.miretor.callrecorder.util.ApiUtils;
import com.miretor.callrecorder.util.Constants;

import java.io.File;
import java.util.List;

public class AutoSyncReceiver extends BroadcastReceiver {

	DataManager dataManager;
	Dropbox dropbox;
	DropboxAPI<AndroidAuthSession> mApi;
	String DATA_PATH = "/Public/";
	private DropboxAPI.UploadRequest mRequest;

	@Override
	public void onReceive(Context context, Intent intent) {
		 if (ApiUtils.isNetworkAvailables(context)) {
		dataManager = new DataManager();
		dropbox = new Dropbox(context);
		mApi = dropbox.getAPI();
		if (dropbox.isLinked()) {
			syncHistories(context);
            }
		}
	}

	/**
	 * Returns true in every case, even when an exception ended the loop early.
	 */
	private boolean syncHistories(Context context) {
		try {
			List<History> historys = dataManager.getHistoriesBySynced(false);
			for (History history : historys) {
				// A coming value of 1 (incoming) goes to /INCOMING/ and anything else to
				// /OUTGOING/. The folder is picked again for each record.
				if (history.getComing().intValue() == 1) {
					DATA_PATH = "/INCOMING/";
				} else {
					DATA_PATH = "/OUTGOING/";
				}
				File file = new File(Constants.CALL_RECORDER_Folder
						+ history.getObjectId());
				// Histories whose recording file is missing are skipped and stay unsynced, so they
				// come up again on the next broadcast.
				if (file.exists()) {
					UploadCallData uploadCallData = new UploadCallData(context,
							mApi, DATA_PATH, file);
					uploadCallData.execute();

					// The history is marked synced and stored only when isUpload reports true.
					if (uploadCallData.isUpload()) {
						history.setSynced(true);
						dataManager.storeHistory(history);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
