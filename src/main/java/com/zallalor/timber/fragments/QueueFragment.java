package com.zallalor.timber.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.dataloaders.SongLoader;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.listeners.MusicStateListener;
import com.zallalor.timber.models.Song;
import com.zallalor.timber.utils.FabAnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The play queue ("LIST" in QuickControlFragment): one row per queued song, the playing one in the
 * accent colour; a tap plays that entry. The rows are rebuilt when the queue's ids change.
 */
public class QueueFragment extends Fragment implements MusicStateListener {

    private View rootView;
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> titles = new ArrayList<>();
    private long[] queue = new long[0];

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_queue, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.queue_list);
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_queue, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(position == MusicPlayer.getQueuePosition() ? Color.parseColor("#36dcff") : Color.WHITE);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MusicPlayer.setQueuePosition(position);
            }
        });
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        queue = new long[0];
        updateQueue();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeMusicStateListenerListener(this);
    }

    /**
     * Reloads the rows only when the queue differs from the one shown; the highlight is redrawn
     * either way. MusicPlayer returns null when the service is not running.
     */
    private void updateQueue() {
        long[] current = MusicPlayer.getQueue();
        if (current == null) current = new long[0];
        if (!Arrays.equals(current, queue)) {
            queue = current;
            titles.clear();
            for (long id : queue) {
                Song song = SongLoader.getSongForID(getActivity(), id);
                titles.add(song.title + " - " + song.artistName);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void restartLoader() {
        updateQueue();
    }

    @Override
    public void onPlaylistChanged() {
        updateQueue();
    }

    @Override
    public void onMetaChanged() {
        updateQueue();
    }

    /**
     * Reveals the list; QuickControlFragment shows this fragment in the same step.
     */
    public void startAnimation(Anima_PlayControl_In listener) {
        FabAnimationUtils.animateRevealShow(rootView, listener);
    }

    /**
     * Hides the list; the listener's animaoutstart swaps back to the playing screen.
     */
    public void startHideAnimation(Anima_PlayControl_Out listener) {
        FabAnimationUtils.animateRevealHide(rootView, listener);
    }
}
