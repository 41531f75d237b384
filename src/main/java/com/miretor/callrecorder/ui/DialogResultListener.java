/*
 * A callback that receives a dialog's id, its result code and a Bundle of data.
 */
package com.miretor.callrecorder.ui;

import android.os.Bundle;

public interface DialogResultListener {

	public void onDialogResult(int dialogId, int result, Bundle data);

}
