package com.zallalor.timber.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.R;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.widgets.DividerItemDecoration;

/**
 * A list page: one RecyclerView shown as a list or a two-column grid. The subclass loads its data
 * in loadAsync (started when the view is made) and attaches the adapter itself; getAdapter is
 * asked again only when the layout is switched.
 */
public abstract class BaseFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected boolean isGrid;
    protected PreferencesUtility mPreferences;
    private RecyclerView.ItemDecoration itemDecoration;

    protected abstract void inflateMenu(Menu menu);

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract boolean getGrid();

    protected abstract void loadAsync();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        isGrid = getGrid();
        recyclerView.setLayoutManager(makeLayoutManager());
        loadAsync();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflateMenu(menu);
    }

    /** 1 shows a list, 2 a grid; the adapter is fetched again for the new layout. */
    protected void updateLayoutManager(int column) {
        isGrid = column == 2;
        recyclerView.setLayoutManager(makeLayoutManager());
        recyclerView.setAdapter(getAdapter());
        setItemDecoration();
    }

    /** A divider between rows in list mode, none in grid mode. */
    protected void setItemDecoration() {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (!isGrid) {
            itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private RecyclerView.LayoutManager makeLayoutManager() {
        return isGrid ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity());
    }
}
