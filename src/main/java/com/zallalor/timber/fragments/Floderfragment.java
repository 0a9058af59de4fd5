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
              // The adapter is set directly from the async load, so none is supplied here.
              return  null;
    }

    @Override
    protected boolean getGirg() {
        return false;
    }

    @Override
    protected void getLoadaAsync() {
        // The string argument is unused by the task.
        new loadFloader().execute("");
    }

    /**
     * 进行异步线程加载
     */
    private class loadFloader extends  AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                // Runs off the main thread; getActivity may become null between the check and the
                // calls, and mAdapter stays null if it was already null.
                mAdapter = new FloaderAdapter((AppCompatActivity) getActivity(), FloaderLoader.getFolder(getActivity()));
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // If loading was skipped because the activity was gone, this sets a null adapter.
            recyclerView.setAdapter(mAdapter);
            if (getActivity() != null) {
                setItemDecoration();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
