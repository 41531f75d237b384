/*
 * Base for background tasks that show one indeterminate progress dialog at a time. Each
 * showIndeterminate call dismisses any current dialog before creating and showing a new one, and
 * success or failure dismisses it. Subclasses that override onSuccess or onException must call
 * these versions, or the dialog stays on screen.
 */
package com.miretor.callrecorder.ui;

import android.app.AlertDialog;
import android.content.Context;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

public abstract class ProgressDialogTask<E> extends RoboAsyncTask<E> {
    protected AlertDialog progress;

    protected ProgressDialogTask(Context context) {
        super(context);
    }

    public ProgressDialogTask(Context context, Executor executor) {
        super(context, executor);
    }

    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            // Clearing the field makes a second dismiss do nothing.
            progress = null;
        }
    }

    protected void showIndeterminate(CharSequence message) {
        dismissProgress();
        progress = LightProgressDialog.create(getContext(), message);
        progress.show();
    }

    protected void showIndeterminate(int resId) {
        dismissProgress();
        progress = LightProgressDialog.create(getContext(), resId);
        progress.show();
    }

    @Override
    protected void onSuccess(E element) throws Exception {
        dismissProgress();
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        dismissProgress();
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }
}
