/*
 * Drives a now-playing screen: a disc of album art that spins while music plays, a blurred copy of
 * the art behind it, and a lyrics view. The fragment registers as a MusicStateListener, and every
 * playback callback goes through updatePlay, which starts or cancels the rotation animator.
 * updateState asks LastFmClient for album info. loadimg then tries the local album art first, the
 * remote artwork URL second, and a built-in drawable last. Any loaded bitmap is blurred off the
 * main thread and cross-faded in. LoadLrcTask fetches or reads a lyrics file when the queue
 * position changes, and mRunnable then polls lrcIndex every 100 ms while the lyrics are visible.
 */
package com.zallalor.timber.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallalor.timber.Lyric.LrcContent;
import com.zallalor.timber.Lyric.LrcProcess;
import com.zallalor.timber.Lyric.LrcView;
import com.zallalor.timber.Lyric.OnlineLrcUtil;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.lastfmapi.LastFmClient;
import com.zallalor.timber.lastfmapi.callbacks.AlbuminfoListener;
import com.zallalor.timber.lastfmapi.models.AlbumQuery;
import com.zallalor.timber.lastfmapi.models.LastfmAlbum;
import com.zallalor.timber.listeners.MusicStateListener;
import com.zallalor.timber.utils.ImageUtils;
import com.zallalor.timber.utils.TimberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimationFragment extends Fragment implements MusicStateListener {


    private ImageView albumart, out_img, mBlurredArt;
    private RelativeLayout anima_rlt;
    /**
     * When true, the next updateState skips the artwork lookup; updateState always resets it to
     * false afterwards.
     */
    private boolean duetoplaypause = false;
    private View rootView;
    /**
     * Null whenever playback is paused, because mPause cancels and drops it; mPlay then builds a
     * new one.
     */
    private ObjectAnimator rotateLeft;
    private LrcProcess mLrcProcess; // 读取歌词文件类
    private List<LrcContent> lrcList = new ArrayList<LrcContent>(); // 存放歌词列表对象
    private LrcView lrcShowView; // 自定义歌词视图
    /**
     * Kept between calls, so lrcIndex returns the last matched line when no line matches the
     * current time.
     */
    private int index = 0; // 歌词检索值
    /**
     * Refreshed only while playing, so after a pause lrcIndex keeps using the last known position
     * and duration.
     */
    private long currentTime;
    private long duration;
    private Handler handler = new Handler();
    /**
     * The single instance handed out by newInstance, so every caller gets the same fragment
     * object until it is destroyed.
     */
    private static AnimationFragment instance;
    /**
     * Starts at -1 so the first upateLrc call starts a load unless the queue position is also -1.
     */
    private int currentPos = -1;
    /**
     * Read in showLrcOrDisc to decide whether the lyrics or the spinning disc is shown; a tap on
     * the art flips it, and LoadLrcTask.onPreExecute resets it to false.
     */
    private boolean LrcVisable = false;

    public static AnimationFragment newInstance() {
        if (instance == null) instance = new AnimationFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.animation_fragment, container, false);
        albumart = (ImageView) rootView.findViewById(R.id.album_art);
        out_img = (ImageView) rootView.findViewById(R.id.out_img);
        anima_rlt = (RelativeLayout) rootView.findViewById(R.id.anima_rlt);
        lrcShowView = (LrcView) rootView.findViewById(R.id.lrcShowView);
        mBlurredArt = (ImageView) rootView.findViewById(R.id.album_art_blurred);
        mBlurredArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LrcVisable = !LrcVisable;
                showLrcOrDisc();
            }
        });
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // Called after the views are bound, because updateState skips the lookup while albumart is
        // null.
        updateState();
        return rootView;
    }

    /**
     * 获取当前所持有的歌词索引
     */
    public int lrcIndex() {
        // Example: lines at 1000, 5000 and 9000 ms with currentTime 6000 give index 1, because
        // 5000 < 6000 < 9000. 500 gives 0, and 10000 gives the last index, 2. A time exactly equal
        // to a line's time matches no branch, so index keeps its old value. Since duration starts
        // at 0, nothing updates before playback has begun.
        if (MusicPlayer.isPlaying()) {
            // 获取当前播放位置
            currentTime = MusicPlayer.position();
            duration = MusicPlayer.duration();
        }
        if (currentTime < duration) {
            for (int i = 0; i < lrcList.size(); i++) {
                if (i < lrcList.size() - 1) {
                    if (currentTime < lrcList.get(i).getLrcTime() && i == 0) {
                        index = i;
                    }
                    if (currentTime > lrcList.get(i).getLrcTime()
                            && currentTime < lrcList.get(i + 1).getLrcTime()) {
                        index = i;
                    }
                }
                if (i == lrcList.size() - 1
                        && currentTime > lrcList.get(i).getLrcTime()) {
                    index = i;
                }
            }
        }
        return index;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public Bitmap getrootview() {
        return rootView.getDrawingCache();
    }


    /**
     * All three listener callbacks sync the disc rotation with the playback state and, through
     * updatePlay, load the lyrics when the queue position has changed; none reloads the artwork.
     */
    @Override
    public void restartLoader() {
        updatePlay();
        Log.d("AnimationFragment", "restartLoader");
    }

    @Override
    public void onPlaylistChanged() {
        updatePlay();
        Log.d("AnimationFragment", "onPlaylistChanged");
    }

    @Override
    public void onMetaChanged() {
        updatePlay();
        Log.d("AnimationFragment", "onMetaChanged");
    }

    private void upateLrc() {
        // Comparing queue positions keeps the same track from starting a second lyrics load.
        if (currentPos != MusicPlayer.getQueuePosition()) {
            currentPos = MusicPlayer.getQueuePosition();
            new LoadLrcTask().execute("");
        }
    }

    private void updatePlay() {
        upateLrc();
        if (MusicPlayer.isPlaying())
            mPlay();
        else mPause();
    }

    public void mPlay() {

        // A new animator turns the disc 360 degrees from its current angle in 3600 ms at constant
        // speed, repeating 1000 times. Starting from the current angle lets a resumed disc
        // continue from where it stopped instead of snapping back.
        if (rotateLeft == null || !rotateLeft.isRunning()) {
            if (rotateLeft == null) {
                rotateLeft = ObjectAnimator
                        .ofFloat(
                                anima_rlt,
                                "rotation",
                                new float[]{anima_rlt.getRotation(),
                                        anima_rlt.getRotation() + 360});
                rotateLeft.setDuration(3600);
                rotateLeft.setInterpolator(new LinearInterpolator());
                rotateLeft.setRepeatCount(1000);
            } else {
                // The animator exists but is not running, so its range is reset from the current
                // angle before it restarts.
                rotateLeft.setFloatValues(
                        anima_rlt.getRotation(),
                        (anima_rlt.getRotation() + 360));

            }
            rotateLeft.start();
        }
    }

    public void mPause() {
        if (rotateLeft != null) {
            // ObjectAnimator.cancel leaves the view at its current rotation. Nulling the animator
            // makes the next mPlay build a fresh one from that angle.
            rotateLeft.cancel();
            rotateLeft = null;
        }


    }

    public void updateState() {
        final String artistName = MusicPlayer.getArtistName();
        final String albumName = MusicPlayer.getAlbumName();

        // Both callbacks pass on either a remote artwork URL or an empty string, along with the
        // album name captured before the request.
        if (!duetoplaypause && albumart != null)
            LastFmClient.getInstance(getActivity()).getAlbumInfo(new AlbumQuery(albumName, artistName), new AlbuminfoListener() {
                @Override
                public void albumInfoSucess(LastfmAlbum album) {
                    if (album != null && album.mArtwork != null) {

                        // Takes the third artwork entry of the returned album.
                        loadimg(album.mArtwork.get(2).mUrl, albumName);

                    } else {
                        loadimg("", albumName);
                    }
                }

                @Override
                public void albumInfoFailed() {
                    loadimg("", albumName);
                }
            });
        duetoplaypause = false;
    }

    /**
     * artworkUrl is the remote artwork URL (or an empty string) and is handed on to LoadNorImg.
     * Images are cached in memory and on disk so later loads can reuse them.
     */
    private void loadimg(final String artworkUrl, final String albumname) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).
                        cacheOnDisk(true).build();
        // The first attempt uses the local album art URI for the current album id; a null bitmap
        // or a failure falls back to the remote URL.
        ImageLoader.getInstance().displayImage(TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), albumart, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    doAlbumArtStuff(loadedImage);
                } else
                    LoadNorImg(artworkUrl, albumname);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LoadNorImg(artworkUrl, albumname);
            }
        });
    }

    private void LoadNorImg(final String artworkUrl, final String albumname) {
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).
                        cacheOnDisk(true).build();
        // The second attempt uses the remote URL. If it yields a null bitmap or fails, including
        // for an empty string, start_up_icon2 is shown instead.
        ImageLoader.getInstance().displayImage(artworkUrl, albumart, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    doAlbumArtStuff(loadedImage);
                } else
                    albumart.setImageResource(R.drawable.start_up_icon2);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                albumart.setImageResource(R.drawable.start_up_icon2);
            }
        });
    }

    /**
     * Blurring is done in an AsyncTask so the bitmap work stays off the main thread.
     */
    public void doAlbumArtStuff(Bitmap loadedImage) {
        new setBlurredAlbumArt().execute(loadedImage);
    }


    /**
     * The track and artist are saved in doInBackground and reused in onPostExecute to rebuild the
     * same lyrics path.
     */
    public class LoadLrcTask extends AsyncTask<String, Void, Boolean> {
        private String mMusicName; // 音乐名称
        private String mMusicAutor; // 艺术家
        private OnlineLrcUtil onlineLrcUtil;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the lyrics and stops the polling runnable before the list is replaced, so old
            // indices are not applied to the new track.
            lrcShowView.setVisibility(View.GONE);
            handler.removeCallbacks(mRunnable);
            LrcVisable = false;
            onlineLrcUtil = OnlineLrcUtil.getInstance();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean status = true;
            String lrcURL = null;
            mMusicName = MusicPlayer.getTrackName();
            mMusicAutor = MusicPlayer.getArtistName();

            // A missing title or artist returns false, and onPostExecute then clears the lyrics
            // list.
            if (mMusicName == null || mMusicAutor == null) {
                status = false;
                return status;
            }

            // 返回音乐歌词url
            lrcURL = onlineLrcUtil.getLrcURL(mMusicName, mMusicAutor);
            Log.i("INFO", lrcURL + "lrcURL");
            if (lrcURL == null) {
                status = false;
                return status;
            }

            // 获取歌词保存路径
            String lrcPath = onlineLrcUtil.getLrcPath(mMusicName, mMusicAutor);
            // Only a missing file triggers a download; an existing file leaves status true and is
            // read as is.
            if (!new File(lrcPath).exists()) // 歌词本地是否存在
            {
                // The "loading" text is posted through the handler instead of being set from this
                // worker thread.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lrcShowView.setText("loading");
                        lrcShowView.invalidate();
                    }
                }, 10);


                // The task's result becomes whatever the download reports.
                status = onlineLrcUtil.wrtieContentFromUrl(lrcURL, lrcPath); // 歌词不存在，则从网上获取


            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            // On success, the file is parsed from the same path that doInBackground checked or
            // wrote.
            if (loaded) {
                // 歌词文件读取
                mLrcProcess = new LrcProcess();
                mLrcProcess.readLRC(onlineLrcUtil.getLrcPath(mMusicName,
                        mMusicAutor));
                // 传回处理后的歌词文件
                lrcList = mLrcProcess.getLrcList();
                lrcShowView.setmLrcList(lrcList);
            } else {
                lrcShowView.setmLrcList(null);
            }
            showLrcOrDisc();

        }
    }

    /**
     * If LrcVisable is false, the disc is shown and the lyrics are made INVISIBLE. If it is true,
     * the lyrics are shown and polling starts; any polling already posted is removed first, so a
     * tap during a load does not leave two of it running.
     */
    private void showLrcOrDisc() {
        handler.removeCallbacks(mRunnable);
        if (!LrcVisable) {
            lrcShowView.setVisibility(View.INVISIBLE);
            anima_rlt.setVisibility(View.VISIBLE);
        } else {
            lrcShowView.setVisibility(View.VISIBLE);
            anima_rlt.setVisibility(View.INVISIBLE);
            handler.post(mRunnable);
        }
    }


    /**
     * Reschedules itself every 100 ms until LoadLrcTask.onPreExecute or showLrcOrDisc removes it
     * from the handler.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            lrcShowView.setIndex(lrcIndex());
            lrcShowView.invalidate();
            handler.postDelayed(mRunnable, 100);
        }
    };


    public class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable drawable = null;
            try {
                // Uses a blur value of 6. Any exception is printed and yields null, and
                // onPostExecute then keeps the previous background.
                drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {

            if (result != null) {
                // When a background already exists, the new blur cross-fades over it in 200 ms;
                // the first image is set directly.
                if (mBlurredArt.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            mBlurredArt.getDrawable(),
                            result
                    });
                    mBlurredArt.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    mBlurredArt.setImageDrawable(result);
                }
            }

        }

        @Override
        protected void onPreExecute() {
        }


    }
}
