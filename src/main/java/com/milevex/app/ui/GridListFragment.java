/*
 * Base fragment for the game lists. It inflates the shared list layout, wires the empty text,
 * takes its adapter from the subclass and starts loader 0 with itself as the callbacks. A finished
 * load either shows the loader's error as a toast or stores the new items; what happens to the
 * items after that is left to subclasses.
 */
package com.milevex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milevex.app.R;
import com.milevex.app.authenticator.LogoutService;

import java.util.Collections;
import java.util.List;

/**
 * Base of the game lists: a list view with an empty text, filled by loader 0, and the list menu
 * whose first item is the refresh item.
 */
public abstract class GridListFragment<E> extends Fragment implements LoaderManager.LoaderCallbacks<List<E>> {

    /**
     * Starts as an empty immutable list, so code that reads items before the first load sees no
     * rows rather than null.
     */
    protected List<E> items = Collections.emptyList();

    protected ListView listView;

    protected TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // With the empty view set, the list shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        // Runs after both views have been found, so an override of configureList can use listView
        // and emptyView.
        configureList(getActivity(), listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreate so the views and adapter exist before the first
        // result arrives. initLoader reuses an existing loader with id 0 when the fragment is
        // recreated.
        getLoaderManager().initLoader(0, null, this);
    }

    protected void configureList(Activity activity, ListView listView) {
        listView.setAdapter(createAdapter());
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.grid_list, optionsMenu);
    }

    @Override
    public void onLoadFinished(Loader<List<E>> loader, List<E> items) {
        // Only a ThrowableLoader can report an error. On an error the toast is shown and the
        // previous items stay as they were.
        Exception exception = loader instanceof ThrowableLoader ? ((ThrowableLoader<?>) loader).clearException() : null;
        if (exception != null) {
            Toast.makeText(getActivity(), getErrorMessage(exception), Toast.LENGTH_LONG).show();
            return;
        }
        // The list is only stored here; nothing in this class passes it to the adapter.
        this.items = items;
    }

    @Override
    public void onLoaderReset(Loader<List<E>> loader) {
    }

    protected void setEmptyText(int resId) {
        emptyView.setText(resId);
    }

    protected abstract ArrayAdapter<E> createAdapter();

    protected abstract LogoutService getLogoutService();

    protected abstract int getErrorMessage(Exception exception);
}
