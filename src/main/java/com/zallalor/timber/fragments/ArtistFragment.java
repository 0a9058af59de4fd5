/*
 * Lists the device's artists in the inherited RecyclerView through an ArtistAdapter filled from
 * ArtistLoader. loadAsync starts loadArtists, which builds the adapter on a worker thread and
 * attaches it on the main thread. Sort menu items store a new artist sort order in the inherited
 * preferences and refresh the data: loaded in the background, swapped in on the main thread. The
 * list/grid items persist the grid flag and switch the layout manager. getAdapter relies on
 * loadArtists having created mAdapter.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.ArtistAdapter;
import com.zallalor.timber.dataloaders.ArtistLoader;
import com.zallalor.timber.models.Artist;
import com.zallalor.timber.utils.PreferencesUtility;

import java.util.List;

public class ArtistFragment extends BaseFragment {

    /**
     * Assigned only in loadArtists.doInBackground; getAdapter uses it without a null check.
     */
    private ArtistAdapter mAdapter;

    /**
     * Run after each sort change: the artists are fetched again on a worker thread, then swapped
     * in and the RecyclerView notified on the main thread.
     */
    private void reloadAdapter() {

        new AsyncTask<Void, Void, List<Artist>>() {

            @Override
            protected List<Artist> doInBackground(Void... params) {
                return ArtistLoader.getAllArtists(getActivity());
            }

            @Override
            protected void onPostExecute(List<Artist> artistList) {
                // Runs on the main thread, where the RecyclerView reads the data and adapter
                // notifications must be made. Before loadArtists has made the adapter, it will
                // load in the stored order itself.
                if (mAdapter == null) return;
                mAdapter.updateDataSet(artistList);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void inflateMenu(Menu menu) {
        // Sort items and list/grid items share one Menu; onOptionsItemSelected handles both.
        getActivity().getMenuInflater().inflate(R.menu.artist_sort_by, menu);
        getActivity().getMenuInflater().inflate(R.menu.menu_show_as, menu);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Loads on the calling thread and applies the stored grid flag before the data.
        List<Artist> artistList = ArtistLoader.getAllArtists(getActivity());
        mAdapter.setGrid(PreferencesUtility.getInstance(getContext()).isArtistsInGrid());
        mAdapter.updateDataSet(artistList);
        mAdapter.setHasAD(false);
        return mAdapter;
    }

    @Override
    protected boolean getGrid() {
        return mPreferences.isArtistsInGrid();
    }

    @Override
    protected void loadAsync() {
        // The empty-string argument is ignored by doInBackground.
        new loadArtists().execute("");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Each sort case stores an ordering and then reloads; for example NUMBER_OF_ALBUMS + "
            // DESC" puts the artists with the most albums first.
            case R.id.menu_sort_by_az:
                mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
                reloadAdapter();
                break;
            case R.id.menu_sort_by_za:
                mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.ARTIST_KEY + " DESC");
                reloadAdapter();
                break;
            case R.id.menu_sort_by_number_of_songs:
                mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC");
                reloadAdapter();
                break;
            case R.id.menu_sort_by_number_of_albums:
                mPreferences.setArtistSortOrder(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC");
                reloadAdapter();
                break;
            // Stores the choice, updates the inherited isGrid, and passes 1 for list or 2 for grid
            // to updateLayoutManager.
            case R.id.menu_show_as_list:
                mPreferences.setArtistsInGrid(false);
                isGrid = false;
                updateLayoutManager(1);
                break;
            case R.id.menu_show_as_grid:
                mPreferences.setArtistsInGrid(true);
                isGrid = true;
                updateLayoutManager(2);
                break;
            default:
                // Unknown ids are delegated, and the parent's result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private class loadArtists extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Built only while the fragment is attached, because the adapter takes the activity; it
            // is read once, as it can be detached meanwhile.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null)
                mAdapter = new ArtistAdapter(ArtistLoader.getAllArtists(activity), activity);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; item decoration is added only if the fragment is still
            // attached.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null)
                setItemDecoration();

        }
    }

}
