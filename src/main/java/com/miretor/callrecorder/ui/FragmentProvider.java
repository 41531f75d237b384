/*
 * Supplies whichever SherlockFragment is currently selected.
 */
package com.miretor.callrecorder.ui;

import com.actionbarsherlock.app.SherlockFragment;

public interface FragmentProvider {

	public SherlockFragment getSelected();

}
