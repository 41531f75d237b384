/*
 * Fragment that lists recorded calls from DataManager and opens a tapped recording in an external
 * audio player. The loader fetches all calls, or only those matching filterCalls by direction. The
 * delete menu item works in two steps driven by PreferenceUtils flags. The first press shows a
 * select-all checkbox in the action bar and switches the adapter to edit mode; the second press
 * deletes every selected History and resets the flags and the menu. onLoadFinished reapplies the
 * select-all state to newly loaded items before passing them to the superclass.
 */
package com.miretor.callrecorder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.ThrowableLoader;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.util.Constants;
import com.miretor.callrecorder.util.PreferenceUtils;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryListFragment extends ItemListFragment<History> {

    @Inject
    DataManager dataManager;

    private HistoryListAdapter adapter;

    /**
     * A non-empty value makes the loader ask DataManager for histories by coming. A null or empty
     * value loads every history.
     */
    public String filterCalls;
    Context context;
    Menu mOptionsMenu;
    MenuInflater menuInflater;
    /**
     * Select-all checkbox from the action bar's custom view. It stays hidden until delete mode
     * starts.
     */
    public CheckBox checkBox;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.no_histories);
        context = getActivity().getApplicationContext();
        // Requires the host activity's action bar to already have a custom view that contains
        // R.id.checkBox.
        checkBox = (CheckBox) getSherlockActivity().getSupportActionBar().getCustomView().findViewById(R.id.checkBox);
        if (null != checkBox){
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.mOptionsMenu = menu;
        this.menuInflater = inflater;
        inflater.inflate(R.menu.bootstrap, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isUsable())
            return false;

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.delete:
                // When isCheckBoxVisible is true, delete mode is not yet active. The flag turns
                // false as soon as the checkbox is shown.
                if (PreferenceUtils.isCheckBoxVisible()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(PreferenceUtils.isChecked());
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // A select-all change stores the choice and reloads the list.
                            // onLoadFinished then applies the choice to every item.
                            PreferenceUtils.setChecked(b);
                            PreferenceUtils.setCheckBoxVisible(false);
                            refresh();
                        }
                    });
                    PreferenceUtils.setCheckBoxVisible(false);
                    adapter.setEdit(true);
                    adapter.notifyDataSetChanged();
                } else {
                    // On the second press, the ids of the selected items are collected and deleted
                    // in one call. With nothing selected, an empty array is passed.
                    List<String> selectedItems = new ArrayList<String>();
                    for (History history: items) {
                        if (history.isSelected())
                            selectedItems.add(history.getObjectId());
                    }
                    dataManager.deleteHistory(selectedItems.toArray(new String[0]));
                    checkBox.setVisibility(View.GONE);
                    adapter.setEdit(false);
                    setMenuRefresh();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns to the idle state: the flags are reset, the checkbox is hidden, the menu is rebuilt,
     * and the list reloads so deleted rows disappear.
     */
    private void setMenuRefresh() {
        PreferenceUtils.setChecked(false);
        PreferenceUtils.setCheckBoxVisible(true);
        checkBox.setVisibility(View.GONE);
        // Activity.invalidateOptionsMenu exists from API 11. Older devices use the
        // ActionBarSherlock method instead.
        if(Build.VERSION.SDK_INT >= 11)
            getActivity().invalidateOptionsMenu();
        else
            getSherlockActivity().supportInvalidateOptionsMenu();
        refresh();
    }

    @Override
    protected void configureList(final Activity activity, final ListView listView) {
        super.configureList(activity, listView);
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(2);
    }

    @Override
    public Loader<List<History>> onCreateLoader(int i, Bundle bundle) {
        return new ThrowableLoader<List<History>>(getActivity(), items) {
            @Override
            public List<History> loadData() throws Exception {
                if (filterCalls != null && !"".equals(filterCalls)) {
                    return dataManager.getHistoriesByComing(filterCalls);
                } else
                    return dataManager.getHistories();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<History>> loader, List<History> histories) {
        // While the select-all checkbox is showing, each loaded item takes its checked state.
        // Otherwise every loaded item's selection is cleared.
        if (histories != null && checkBox.getVisibility() == View.VISIBLE) {
            for (History history: histories) {
                history.setSelected(checkBox.isChecked());
            }
        } else if (histories != null){
            for (History history: histories) {
                history.setSelected(false);
            }
        }
        // Edit mode follows the inverted flag, so rows show checkboxes only while delete mode is
        // active.
        adapter.setEdit(!PreferenceUtils.isCheckBoxVisible());
        super.onLoadFinished(loader, histories);
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_loading_histories;
    }

    @Override
    protected SingleTypeAdapter<History> createAdapter(List<History> items) {
        // The starting edit mode uses the same inverted flag as onLoadFinished.
        adapter = new HistoryListAdapter(getActivity().getLayoutInflater(), items, !PreferenceUtils.isCheckBoxVisible());
        return adapter;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        History history = adapter.getItem(position);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The recording is opened from its local path with an audio type, and the system chooses
        // which app plays it.
        File file = new File(Constants.CALL_RECORDER_Folder + history.getObjectId());
        intent.setDataAndType(Uri.fromFile(file), "audio");
        startActivity(intent);
    }
}
