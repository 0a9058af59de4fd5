/*
 * Shows the device's folders in the base fragment's RecyclerView. loadAsync starts a background
 * task that queries FloaderLoader and builds a FloaderAdapter, and onPostExecute then attaches it
 * on the main thread.
 */
package com.zallalor.timber.fragments;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.zallalor.timber.adapters.FloaderAdapter;
import com.zallalor.timber.dataloaders.FloaderLoader;

public class Floderfragment extends BaseFragment {
    /**
     * 加载完数据 拥有的适配器
     */
    FloaderAdapter mAdapter;

    @Override
    protected void inflateMenu(Menu menu) {

    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
              // Returns null because the adapter only exists after the background task finishes.
              return  null;
    }

    @Override
    protected boolean getGrid() {
        return false;
    }

    @Override
    protected void loadAsync() {
        // The string argument goes unread; execute just starts the task.
        new loadFloader().execute("");
    }

    /**
     * 进行异步线程加载
     */
    private class loadFloader extends  AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread, so the activity is read once; mAdapter stays null if the
            // fragment was already detached.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                mAdapter = new FloaderAdapter(activity, FloaderLoader.getFolder(activity));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // mAdapter can be null here if the fragment was detached during the query.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null) {
                // The item decoration is only applied while an activity is still attached.
                setItemDecoration();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
