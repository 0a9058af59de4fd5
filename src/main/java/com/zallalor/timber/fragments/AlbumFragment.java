/*
 * Lists the device's albums in the inherited RecyclerView through an AlbumAdapter filled from
 * AlbumLoader. loadAsync starts loadAlbums, which builds the adapter on a worker thread and
 * attaches it on the main thread. Sort menu items store a new album sort order in the inherited
 * preferences and then refresh the adapter's data: loaded in the background, swapped in on the
 * main thread. The show-as items store the grid flag and switch the layout manager. getAdapter
 * uses mAdapter, so it relies on loadAlbums having created it first.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.zallalor.timber.R;
import com.zallalor.timber.adapters.AlbumAdapter;
import com.zallalor.timber.dataloaders.AlbumLoader;
import com.zallalor.timber.models.Album;
import com.zallalor.timber.utils.PreferencesUtility;

import java.util.List;

public class AlbumFragment extends BaseFragment {

    /**
     * Assigned only inside loadAlbums.doInBackground; getAdapter dereferences it without a null
     * check.
     */
    private AlbumAdapter mAdapter;

    /**
     * Called right after a sort order is stored, so the list is fetched again and the adapter is
     * refreshed.
     */
    private void reloadAdapter() {

        new AsyncTask<Void, Void, List<Album>>() {

            @Override
            protected List<Album> doInBackground(Void... params) {
                // Only the query runs off the main thread; the data swap waits for onPostExecute.
                return AlbumLoader.getAllAlbums(getActivity());
            }

            @Override
            protected void onPostExecute(List<Album> albumList) {
                // Runs on the main thread, where the RecyclerView reads the data and adapter
                // notifications must be made. Before loadAlbums has made the adapter, it will
                // load in the stored order itself.
                if (mAdapter == null) return;
                mAdapter.updateDataSet(albumList);
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void inflateMenu(Menu menu) {
        // Both menus go into the same Menu, so the sort items and the list/grid items appear
        // together and all reach onOptionsItemSelected.
        getActivity().getMenuInflater().inflate(R.menu.album_sort_by, menu);
        getActivity().getMenuInflater().inflate(R.menu.menu_show_as, menu);
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Unlike loadAlbums, this loads on whatever thread calls getAdapter, and it applies the
        // stored grid flag before returning the adapter.
        List<Album> albumList = AlbumLoader.getAllAlbums(getActivity());
        mAdapter.updateDataSet(albumList);
        mAdapter.setGrid(PreferencesUtility.getInstance(getContext()).isAlbumsInGrid());
        mAdapter.updateDataSet(albumList);
        mAdapter.setHasAD(false);
        return mAdapter;
    }

    @Override
    protected boolean getGrid() {
        return mPreferences.isAlbumsInGrid();
    }

    @Override
    protected void loadAsync() {
        // The empty-string argument is never read by doInBackground.
        new loadAlbums().execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Each sort case stores an ordering string and then reloads; for example FIRST_YEAR +
            // " DESC" orders albums newest year first.
            case R.id.menu_sort_by_az:
                mPreferences.setAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                reloadAdapter();
                break;
            case R.id.menu_sort_by_za:
                mPreferences.setAlbumSortOrder(MediaStore.Audio.Albums.ALBUM_KEY + " DESC");
                reloadAdapter();
                break;
            case R.id.menu_sort_by_year:
                mPreferences.setAlbumSortOrder(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                reloadAdapter();
                break;
            case R.id.menu_sort_by_artist:
                mPreferences.setAlbumSortOrder(MediaStore.Audio.Albums.ARTIST);
                reloadAdapter();
                break;
            case R.id.menu_sort_by_number_of_songs:
                mPreferences.setAlbumSortOrder(MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                reloadAdapter();
                break;
            // List and grid persist the choice, update the inherited isGrid, and pass 1 for list
            // or 2 for grid to updateLayoutManager.
            case R.id.menu_show_as_list:
                mPreferences.setAlbumsInGrid(false);
                isGrid = false;
                updateLayoutManager(1);
                break;
            case R.id.menu_show_as_grid:
                mPreferences.setAlbumsInGrid(true);
                isGrid = true;
                updateLayoutManager(2);
                break;
            default:
                // Ids not handled here go to the parent, and its result becomes the return value.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private class loadAlbums extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The adapter is built only while the fragment is attached to an activity, because the
            // constructor needs that activity; it is read once, as it can be detached meanwhile.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                mAdapter = new AlbumAdapter(activity, AlbumLoader.getAllAlbums(activity));
                mAdapter.setmADkey("YOUR_AD_UNIT_ID");
            }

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
