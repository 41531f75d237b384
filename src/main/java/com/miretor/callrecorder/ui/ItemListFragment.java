/*
 * Drives a list screen through loader 0 and a single adapter. onViewCreated finds the views and
 * builds the adapter through configureList. onActivityCreated then hides the list and starts the
 * loader, and onLoadFinished shows either the new items or a toast. The loader must be a
 * ThrowableLoader, because onLoadFinished casts to it to read the failure. Subclasses supply the
 * adapter, the error text and the click handling.
 */
package com.miretor.callrecorder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.ThrowableLoader;
import com.miretor.callrecorder.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that loads a list of items with a loader and shows them, with an empty text and a
 * progress bar while loading.
 */
public abstract class ItemListFragment<E> extends RoboSherlockFragment
        implements LoaderCallbacks<List<E>> {

    /**
     * Starts empty so the adapter built in configureList has a list before the first load; a
     * successful load replaces it rather than filling it.
     */
    protected List<E> items = new ArrayList<E>();
    protected ListView listView;
    protected TextView emptyView;
    protected ProgressBar progressBar;
    private SingleTypeAdapter<E> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent is the ListView set up here, so the cast holds.
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        configureList(getActivity(), listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the progress bar until the first load finishes.
        setListShown(false);
        // initLoader reuses an existing loader after a configuration change and delivers its last
        // result instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    /** The adapter is made here, before the first load ends. */
    protected void configureList(Activity activity, ListView listView) {
        adapter = createAdapter(items);
        listView.setAdapter(adapter);
    }

    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    /** The string resource shown when loading fails. */
    protected abstract int getErrorMessage(Exception exception);

    public abstract void onListItemClick(ListView l, View v, int position, long id);

    protected void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    /** True while the fragment is attached to an activity. */
    protected boolean isUsable() {
        return getActivity() != null;
    }

    public void refresh() {
        // Uses the same id as initLoader; restartLoader drops the old results and loads again.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void refreshWithProgress() {
        // Unlike refresh, this hides the list behind the progress bar until the load ends.
        setListShown(false);
        refresh();
    }

    @Override
    public void onLoadFinished(Loader<List<E>> loader, List<E> items) {
        // Unchecked cast; a loader of any other type throws ClassCastException here.
        Exception exception = ((ThrowableLoader<List<E>>) loader).getException();
        if (exception != null) {
            // On failure the previous items stay in the adapter, and the loader's fallback data
            // passed in items is ignored.
            ToastUtils.show(getActivity(), getErrorMessage(exception));
        } else {
            this.items = items;
            adapter.setItems(items);
        }
        // Runs after both branches, so the progress bar is hidden after every load.
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<List<E>> loader) {
        // Gives the adapter a fresh empty list rather than null so it stays usable; the items
        // field still holds the old list.
        adapter.setItems(new ArrayList<E>());
    }

    private void setListShown(boolean shown) {
        progressBar.setVisibility(shown ? View.GONE : View.VISIBLE);
        listView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The empty text is attached only while the list is shown, so it does not appear during
        // loading.
        listView.setEmptyView(shown ? emptyView : null);
        if (!shown) {
            // setEmptyView(null) leaves the old empty view as it was, so it is hidden here
            // explicitly.
            emptyView.setVisibility(View.GONE);
        }
    }
}
