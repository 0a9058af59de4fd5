/*
 * Drives the compact now-playing controls: track title, artist, album art, seek bar, play/pause
 * buttons, shuffle, repeat, previous and next, plus a slot that swaps between a player child
 * fragment ("PLAY") and a queue child fragment ("LIST"). Playback changes arrive through the
 * MusicStateListener callbacks registered on BaseActivity and through EventBus FirstEvent strings,
 * and each one funnels into updateNowplayingCard and updateState. initView must run before
 * initListener, and child fragments are set up by ininState either at once when RECORD_AUDIO is
 * granted or later on an "init" event. onDestroy clears the singleton and the static header views.
 */
package com.zallalor.timber.subfragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.Config;
import com.zallalor.timber.Equlizer2.utils.CacheUtils;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.activities.MainActivity;
import com.zallalor.timber.fragments.QueueFragment;
import com.zallalor.timber.lastfmapi.LastFmClient;
import com.zallalor.timber.lastfmapi.callbacks.AlbuminfoListener;
import com.zallalor.timber.lastfmapi.models.AlbumQuery;
import com.zallalor.timber.lastfmapi.models.LastfmAlbum;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.listeners.MusicStateListener;
import com.zallalor.timber.utils.Helpers;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.utils.TimberUtils;
import com.zallalor.timber.widgets.PlayPauseButton;
import com.zallalor.timber.widgets.PlayPauseDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click handler for most control views, as the host's playback listener, and as the
 * animation listener passed to the queue fragment's show and hide animations.
 */
public class QuickControlFragment extends Fragment implements MusicStateListener, View.OnClickListener, Anima_PlayControl_In, Anima_PlayControl_Out {

    private PlayPauseButton mPlayPause;
    private SeekBar mSeekBar;
    private TextView mTitle;
    private TextView mArtist;
    private ImageView mAlbumArt;
    /**
     * These static fields hold the views from the most recently inflated layout, until the
     * fragment is destroyed.
     */
    public static View tophead;
    private ImageView previous,next;
    private View playPauseWrapper;
    public static View topContainer;
    public static View topContainer2;
    private ImageView expandqueen;
    private QueueFragment queueFragment;
    /**
     * True while the queue child is the visible one; onClick flips it on each queue toggle.
     */
    private boolean isqueenshow = false;
    protected TextView trackAll,trackNow;
    protected View rootView;
    /**
     * Set by both play/pause listeners so that the next updateNowplayingCard call skips the player
     * animation and album-art reload; that call resets it to false once it gets past its null
     * check.
     */
    private boolean duetoplaypause = false;
    private FragmentManager fragmentManager;
    /**
     * One drawable shared by the floating button and updateState, so the floating icon follows
     * playback state even when the other button is tapped.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    /**
     * newInstance returns this one instance after its first call, until it is destroyed.
     */
    private static QuickControlFragment instance;
    private ImageView pop_up;
    private ImageView queen_list;
    private String ateKey;
    private int accentColor;
    private PreferencesUtility preference;
    FloatingActionButton playPauseFloating;
    private Playing_fragment playingfragment;
    private ImageView open_music_eq;
    ImageView shuffle;
    /**
     * Request code sent with the combined RECORD_AUDIO and WRITE_EXTERNAL_STORAGE request in
     * onCreateView.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 2;
    @Override
    public void restartLoader() {
        updateNowplayingCard();
        updateState();
    }
    ImageView repeat;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a second
        // onCreate on this reused instance from failing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(FirstEvent msg) {

        String content = msg.getMsg();
        if("openMusic".equals(content)){
            if(playingfragment!=null)
                playingfragment.openAnima();
        }else if("init".equals(content)){
            ininState();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_controls, container, false);
        // initListener dereferences views that initView assigns, so this order must be kept.
        initView(rootView);
        initListener();

        int permissionRP = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);

        // Without RECORD_AUDIO, ininState is not called here, and the child fragments stay unset
        // until an "init" event arrives.
        if(permissionRP!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }else{

            ininState();

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the singleton makes the next newInstance build a fresh fragment instead of
        // returning this destroyed one.
        instance = null;
        // Dropping the static views keeps them from holding the destroyed layout after this
        // fragment is gone.
        tophead = topContainer = topContainer2 = null;
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void ininState(){

        // Uses the child manager, so "PLAY" and "LIST" live inside this fragment's container and
        // are restored with it.
        fragmentManager  = getChildFragmentManager();
        updateShuffleState();
        updateRepeatState();
        updateNowplayingCard();
        // Fields are filled only when both are still null, so repeated "init" events keep the
        // first pair.
        if(playingfragment==null&&queueFragment==null){
            // After a recreation the child manager has restored both, and those are used.
            playingfragment = fragmentManager.findFragmentByTag("PLAY") != null ? (Playing_fragment) fragmentManager.findFragmentByTag("PLAY") : Playing_fragment.newInstance();
            queueFragment = fragmentManager.findFragmentByTag("LIST") != null ? (QueueFragment) fragmentManager.findFragmentByTag("LIST") : QueueFragment.newInstance();
        }

        // Adding only when neither tag exists prevents duplicates. On first start both are new and
        // get added, with the queue hidden and the player shown; after a recreation both tags
        // already exist, so nothing is added.
        if(fragmentManager.findFragmentByTag("LIST")==null&&fragmentManager.findFragmentByTag("PLAY")==null){
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_contain,queueFragment,"LIST")
                    .add(R.id.fragment_contain,playingfragment,"PLAY")
                    .hide(queueFragment)
                    .show(playingfragment)
                    .commit();
        }
    }
    private void initListener(){

        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        // The play/pause wrapper has its own listener, and the other views share onClick, which
        // dispatches on the view id.
        playPauseWrapper.setOnClickListener(mPlayPauseListener);
        tophead.setOnClickListener(this);
        next.setOnClickListener(this);
        pop_up.setOnClickListener(this);
        expandqueen.setOnClickListener(this);
        previous.setOnClickListener(this);
        open_music_eq.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // mUpdateProgress also calls setProgress, which fires this callback with fromUser
                // false. Seeking only on user drags keeps each polling tick from seeking. Progress
                // is in milliseconds because max is set from duration().
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initView(View rootView){
        preference = PreferencesUtility.getInstance(getActivity());

        pop_up = (ImageView) rootView.findViewById(R.id.expand_popup);
        queen_list = (ImageView) rootView.findViewById(R.id.expand_playqueen);
        open_music_eq = (ImageView) rootView.findViewById(R.id.open_music_eq);

        // The theme engine key selects which accent color Config returns, and that color tints the
        // floating button's drawable.
        ateKey = Helpers.getATEKey(getActivity());
        accentColor = Config.accentColor(getActivity(), ateKey);
        mPlayPause = (PlayPauseButton) rootView.findViewById(R.id.play_pause);

        playPauseFloating = (FloatingActionButton) rootView.findViewById(R.id.playpausefloating);

        shuffle = (ImageView) rootView.findViewById(R.id.shuffle);
        repeat = (ImageView) rootView.findViewById(R.id.repeat);

        playPauseWrapper = rootView.findViewById(R.id.play_pause_wrapper);
        mAlbumArt = (ImageView) rootView.findViewById(R.id.album_art_nowplayingcard);
        tophead = rootView.findViewById(R.id.content_head);
        topContainer = rootView.findViewById(R.id.topContainer);
        next = (ImageView) rootView.findViewById(R.id.next);
        previous = (ImageView) rootView.findViewById(R.id.previous);

        topContainer2 = rootView.findViewById(R.id.topContainer_expand);
        // The expanded header starts hidden.
        topContainer2.setVisibility(View.INVISIBLE);

        mSeekBar = (SeekBar) rootView.findViewById(R.id.song_progress);
        mTitle = (TextView) rootView.findViewById(R.id.tv_title);
        mArtist = (TextView) rootView.findViewById(R.id.tv_artist);
        expandqueen = (ImageView) rootView.findViewById(R.id.expand_playqueen);

        // The floating button may be absent from the layout. When it is present, its drawable is
        // set to the current playback state without animation.
        if (playPauseFloating != null) {
            playPauseDrawable.setColorFilter(TimberUtils.getBlackWhiteColor(accentColor), PorterDuff.Mode.MULTIPLY);
            playPauseFloating.setImageDrawable(playPauseDrawable);
            if (MusicPlayer.isPlaying())
                playPauseDrawable.transformToPause(false);
            else
                playPauseDrawable.transformToPlay(false);
            playPauseFloating.setOnClickListener(mFLoatingButtonListener);
        }
        trackNow = (TextView) rootView.findViewById(R.id.track_now);
        trackAll = (TextView) rootView.findViewById(R.id.track_all);
    }

    public void updateShuffleState() {
        if (shuffle != null && getActivity() != null) {
            // Mode 0 shows the no-shuffle icon and any other value shows the shuffle icon. The
            // click listener is replaced on every call, and after a cycle it refreshes both the
            // shuffle and repeat icons.
            if (MusicPlayer.getShuffleMode() == 0) {
                shuffle.setImageResource(R.drawable.no_shuffle_selector);
            } else {
                shuffle.setImageResource(R.drawable.shuffle_selector);
            }
            shuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicPlayer.cycleShuffle();
                    updateShuffleState();
                    updateRepeatState();
                }
            });
        }
    }
    public void updateRepeatState() {
        if (repeat != null && getActivity() != null) {
            // Mode 0 means no repeat and 1 means single repeat; any other value gets the
            // repeat-all icon. Like shuffle, a click cycles the mode and refreshes both icons.
            if (MusicPlayer.getRepeatMode() == 0) {
                repeat.setImageResource(R.drawable.reapt_selector_no);
            } else if (MusicPlayer.getRepeatMode() == 1) {
                repeat.setImageResource(R.drawable.reapt_selector_single);
            } else {
                repeat.setImageResource(R.drawable.reapt_selector_all);
            }
            repeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicPlayer.cycleRepeat();
                    updateRepeatState();
                    updateShuffleState();
                }
            });
        }
    }
    @Override
    public void onPlaylistChanged() {
        updateNowplayingCard();
        updateState();
    }

    @Override
    public void onMetaChanged() {
        updateNowplayingCard();
        updateState();
    }
    public void updateState() {
        // mPlayPause animates only when its played flag differs from real playback, so repeated
        // callbacks don't replay the animation. The shared drawable is always snapped without
        // animation.
        if (MusicPlayer.isPlaying()) {
            if (!mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
            }
            playPauseDrawable.transformToPause(false);
        } else {
            if (mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
            }
            playPauseDrawable.transformToPlay(false);
        }
    }

    public void updateNowplayingCard() {


        String artistname = MusicPlayer.getArtistName();
        String album = MusicPlayer.getAlbumName();
        String trackname = MusicPlayer.getTrackName();
        // With no album, or with neither artist nor track, the method returns early. Nothing is
        // updated, including the seek bar, and duetoplaypause keeps its value.
        if(album==null||(artistname==null&&trackname==null))
            return;
        Log.d("QuickControlFragment",artistname+"=="+album+"=="+trackname);
        // After "delete all" in the popup, removequeen blanks the title and artist for exactly one
        // update, then it is reset.
        mTitle.setText(removequeen?"":MusicPlayer.getTrackName());
        mArtist.setText( removequeen?"":artistname);
        removequeen = false;
        // duration() is in milliseconds, so dividing by 1000 gives seconds. For example, 215000 ms
        // becomes 215 s for the length label.
        trackAll.setText(TimberUtils.makeShortTimeString(getActivity(), MusicPlayer.duration() / 1000));

        // A play/pause toggle keeps the same track, so the art lookup and player animation are
        // skipped for that update.
        if(!duetoplaypause){
            if(playingfragment!=null)
                playingfragment.anima();
            // The cache is keyed by album name. A cached URL is loaded directly; otherwise Last.fm
            // is queried with the album and artist.
            String url = CacheUtils.getString(getActivity(),album);
            if(url==null) {
                LastFmClient.getInstance(getActivity()).getAlbumInfo(new AlbumQuery(album, artistname), new AlbuminfoListener() {
                    @Override
                    public void albumInfoSucess(LastfmAlbum lastfmAlbum) {
                        if (lastfmAlbum != null && lastfmAlbum.mArtwork != null) {
                            // Takes the URL at index 2 of the returned artwork list. A null album
                            // or null artwork list passes an empty string, which ends on the
                            // placeholder.
                            loadimg(lastfmAlbum.mArtwork.get(2).mUrl);
                        } else
                            loadimg("");
                    }
                    @Override
                    public void albumInfoFailed() {
                        loadimg("");
                    }
                });
            }else{
                loadimg(url);
            }
        }
        duetoplaypause = false;
        // The seek bar's max is the track length in milliseconds. Polling starts 10 ms later, and
        // mUpdateProgress then keeps itself running.
        mSeekBar.setMax((int) MusicPlayer.duration());
        mSeekBar.postDelayed(mUpdateProgress, 10);

    }

    /**
     * Art is resolved in three steps: the device album-art URI for the current album id, then
     * artworkUrl if that load fails, then the placeholder if both fail. artworkUrl is used only in
     * the fallback step.
     */
    private void loadimg(final String artworkUrl){
        ImageLoader.getInstance().displayImage(
                TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(),
                mAlbumArt,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build(),
                new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // A load can complete without a bitmap, so the placeholder covers that
                        // case too.
                        if (loadedImage != null ) {
                            mAlbumArt.setImageBitmap(loadedImage);
                        } else {
                            mAlbumArt.setImageResource(R.drawable.home_1_selector);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Universal Image Loader shows showImageForEmptyUri for an empty URI, so
                        // the "" passed from the Last.fm callbacks goes straight to the
                        // placeholder.
                        ImageLoader.getInstance().displayImage(
                                artworkUrl,
                                mAlbumArt,
                                new DisplayImageOptions.Builder()
                                        .cacheInMemory(true)
                                        .cacheOnDisk(true)
                                        .showImageOnLoading(R.drawable.home_1_selector)
                                        .showImageForEmptyUri(R.drawable.home_1_selector)
                                        .showImageOnFail(R.drawable.home_1_selector)
                                        .resetViewBeforeLoading(true)
                                        .displayer(new FadeInBitmapDisplayer(400))
                                        .build(), new SimpleImageLoadingListener(){
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                        if (loadedImage != null ) {
                                            mAlbumArt.setImageBitmap(loadedImage);
                                        } else {
                                            mAlbumArt.setImageResource(R.drawable.home_1_selector);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                                FailReason failReason) {
                                        mAlbumArt.setImageResource(R.drawable.home_1_selector);
                                    }
                                });
                    }

                });
    }

    private boolean tapEnabled = true;
    /**
     * The button animates at once, and the actual toggle is posted 200 ms later on a Handler tied
     * to the main looper that runs this onClick.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            duetoplaypause = true;

            if (!mPlayPause.isPlayed()) {
                mPlayPause.setPlayed(true);
                mPlayPause.startAnimation();
            } else {
                mPlayPause.setPlayed(false);
                mPlayPause.startAnimation();
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            },200);
        }
    };
    /**
     * tapEnabled ignores taps while a toggle is pending. Each tap clears it at the end of onClick,
     * and only the delayed runnable sets it back to true, 300 ms later.
     */
    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first tap animates the drawable and schedules playOrPause 300 ms later. Taps
            // during that window only reach the final assignment, which keeps the flag false.
            if(tapEnabled){
                duetoplaypause = true;
                playPauseDrawable.transformToPlay(true);
                playPauseDrawable.transformToPause(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playOrPause();
                        tapEnabled = true;
                    }
                },300);
            }
            tapEnabled = false;

        }
    };
    /**
     * Polls the player position into the seek bar and elapsed-time label. It reschedules itself
     * every 50 ms while playing, and once paused, removeCallbacks drops any pending copies. For
     * example, a position of 65000 ms shows as 65 seconds.
     */
    public Runnable mUpdateProgress = new Runnable() {

        @Override
        public void run() {
            long ms = MusicPlayer.position();
            mSeekBar.setProgress((int) ms);
            if (MusicPlayer.isPlaying()) {
                mSeekBar.postDelayed(mUpdateProgress, 50);
            } else {
                mSeekBar.removeCallbacks(this);
            }
            if (trackNow != null && getActivity()!=null)
                trackNow.setText(TimberUtils.makeShortTimeString(getActivity(), ms / 1000));
        }
    };
    /**
     * Set by the popup's delete-all item and consumed by the next updateNowplayingCard.
     */
    private boolean removequeen = false;
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.open_music_eq:
            // expandqueen and queen_list both come from R.id.expand_playqueen, so they are the
            // same view. The EQ button shares this case only to reach its own branch, which
            // returns before the shared toggle.
            case R.id.expand_playqueen:
                if(v.getId()==R.id.expand_playqueen)
                    ((BaseActivity)getActivity()).showAd();
                // Opening the EQ first closes a visible queue, resetting the icon, popup and flag.
                // It then asks the player child to open the EQ and toggles the sliding panel. This
                // requires a MainActivity host.
                if(v.getId()==R.id.open_music_eq){
                    //close queen
                    if(isqueenshow) {
                        queen_list.setImageResource(R.drawable.eq_button08);
                        if (TimberUtils.isLollipop()) {
                            // On Lollipop the swap is left to the animation, with this fragment as
                            // listener; animaoutstart swaps LIST for PLAY 200 ms after it is
                            // called. On older versions the swap is committed at once.
                            queueFragment.startHideAnimation(this);
                        } else {
                            fragmentManager.beginTransaction()
                                    .hide(fragmentManager.findFragmentByTag("LIST"))
                                    .show(fragmentManager.findFragmentByTag("PLAY"))
                                    .commit();
                        }
                        pop_up.setVisibility(View.INVISIBLE);
                        isqueenshow = !isqueenshow;
                    }
                    if(playingfragment!=null)
                        playingfragment.openEQ();
                    if( ((MainActivity)getActivity()).panelLayout.isPanelExpanded() ){
                        ((MainActivity)getActivity()).panelLayout.collapsePanel();
                    }else {
                        ((MainActivity)getActivity()).panelLayout.expandPanel();

                    }

                    return;
                }

                // Showing the queue lights its icon, swaps PLAY for LIST and reveals the popup
                // button that holds the delete-all item. On Lollipop the show animation starts in
                // addition to the swap.
                if(!isqueenshow){
                    queen_list.setImageResource(R.drawable.eq_button08_on);
                    if(TimberUtils.isLollipop()) {
                        queueFragment.startAnimation(this);
                    }
                    fragmentManager.beginTransaction()
                            .hide(fragmentManager.findFragmentByTag("PLAY"))
                            .show(fragmentManager.findFragmentByTag("LIST"))
                            .commit();
                    pop_up.setVisibility(View.VISIBLE);
                }else{
                    queen_list.setImageResource(R.drawable.eq_button08);
                    if(TimberUtils.isLollipop()) {
                        queueFragment.startHideAnimation(this);
                    }else{
                        fragmentManager.beginTransaction()
                                .hide(fragmentManager.findFragmentByTag("LIST"))
                                .show(fragmentManager.findFragmentByTag("PLAY"))
                                .commit();
                    }
                    pop_up.setVisibility(View.INVISIBLE);

                }
                // Flipped here only for the queue button, since the EQ path returned earlier.
                isqueenshow = !isqueenshow;
                break;
            case R.id.expand_popup:
                // The menu is rebuilt on each tap. Delete-all calls removeQueue(-1, -1) and sets
                // removequeen, and returning false leaves the click unconsumed.
                PopupMenu popupMenu = new PopupMenu(getActivity(),v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.popup_deleteall:
                                MusicPlayer.removeQueue(-1,-1);
                                removequeen = true;
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_queen);
                popupMenu.show();
                break;
            case R.id.previous:
                // Previous and next are both posted 200 ms later, the same delay used by the
                // play/pause wrapper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.previous(getActivity(), false);
                    }
                },200);

                break;
            case R.id.next:
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.next();
                    }
                },200);

                break;
            case R.id.content_head:
                // Tapping the header toggles the host's sliding panel between expanded and
                // collapsed. Like the EQ path, this requires a MainActivity host.
                if( ((MainActivity)getActivity()).panelLayout.isPanelExpanded() ){
                    ((MainActivity)getActivity()).panelLayout.collapsePanel();
                }else {
                    ((MainActivity)getActivity()).panelLayout.expandPanel();

                }
                break;

        }
    }

    /**
     * Returns the cached instance when present; only onDestroy clears it.
     */
    public static QuickControlFragment newInstance() {
        if(instance==null) {
            instance = new QuickControlFragment();
        }
        return instance;
    }

    @Override
    public void animainstart() {

    }

    @Override
    public void animaintend() {

    }

    @Override
    public void animaoutstart() {
        // Hides LIST and shows the player 200 ms after the queue's hide animation reports its
        // start. It uses fragmentManager, which ininState assigns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentManager.beginTransaction()
                        .hide(fragmentManager.findFragmentByTag("LIST"))
                        .show(playingfragment)
                        .commit();

            }
        },200);
    }

    @Override
    public void animaoutend() {

    }
}
