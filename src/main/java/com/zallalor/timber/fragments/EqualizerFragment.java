/*
 * Hosts a full-screen audio visualizer in a RelativeLayout, with left and right buttons that step
 * through six visualizer types, and keeps the visualizer alive only while the panel is expanded.
 * onCreateView builds and starts the first visualizer. EventBus messages release it on collapse
 * and rebuild it on expand through showview, and clicks swap it through changeVisualType. Each
 * build picks a type from types using the shared UI.index, adds the view beneath the buttons, and
 * wraps it in a started FxVisualizer on audio session 0. The done flag keeps rebuilds from
 * overlapping, and mHandler shows the buttons and hides them again four seconds later.
 */
package com.zallalor.timber.fragments;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallalor.timber.R;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.subfragments.FirstEvent;
import com.zallalor.timber.utils.FabAnimationUtils;

import net.coocent.tool.visualizer.FxVisualizer;
import net.coocent.tool.visualizer.OpenGLVisualizerJni;
import net.coocent.tool.visualizer.SimpleVisualizerJni;
import net.coocent.tool.visualizer.Visualizer;
import net.coocent.tool.visualizer.ui.BgColorStateList;
import net.coocent.tool.visualizer.ui.UI;
import net.coocent.tool.visualizer.util.MainHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EqualizerFragment#newInstance} factory method to
 * obtain an instance of this fragment.
 */
public class EqualizerFragment extends Fragment implements MenuItem.OnMenuItemClickListener,View.OnClickListener {


    /**
     * Held statically so newInstance hands back the same fragment until it is destroyed.
     */
    private  static EqualizerFragment  instance;
    private View rootView;
    private RelativeLayout contentLayout;
    private ImageView leftBtn,rightBtn;
    private int resultUIindex;
    private Visualizer visualizer;
    /**
     * Maps a wrapped UI.index to a visualizer type code; filled by genDefaultVisual before any
     * build reads it.
     */
    private int [] types=new int[6];
    int requiredOrientation;

    boolean visualizerRequiresHiddenControls;

    boolean visualizerPaused;
    private FxVisualizer fxVisualizer;
    /**
     * Session id handed to every FxVisualizer; onCreateView sets it to 0.
     */
    private int audioID;
    public static final int MSG_WHAT_SHOW = 7;
    public static final int MSG_WHAT_HIDE = 8;
    /**
     * Milliseconds the arrow buttons stay visible after the last show or rebuild.
     */
    public static final int HIDE_DELAY_TIME = 4000;
    public boolean flag=true;
    /**
     * Busy flag for changeType, cleared while a visualizer is being built.
     */
    private boolean flag2 = true;
    private int expandCount = 0;
    /**
     * Toggles both arrow buttons; null checks let a delayed message arrive safely after the views
     * are gone.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_WHAT_SHOW:
                    if(leftBtn != null){
                        leftBtn.setVisibility(View.VISIBLE);
                    }
                    if(rightBtn != null){
                        rightBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_WHAT_HIDE:
                    if(leftBtn != null){
                        leftBtn.setVisibility(View.GONE);
                    }
                    if(rightBtn != null){
                        rightBtn.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus 回调：收起时释放频谱，展开时重新显示频谱
     * @param event
     */
    @Subscribe
    public void onEventMainThread(FirstEvent event) {
        String msg = event.getMsg();
        // Any message other than these two is ignored.
        if ("Collapsedupdate".equals(msg)) {
            releaseview();
        }else if ("Expandedupdate".equals(msg)){
            // expandCount counts expand events; the first one is skipped because onCreateView
            // already created and started a visualizer.
            if (expandCount > 0) {
                showview();
            }
            expandCount++;
            // Removing the pending hide before queuing a new one restarts the timer: a show at 0 s
            // and another at 3 s hide the buttons at 7 s, not at 4 s.
            mHandler.removeMessages(MSG_WHAT_HIDE);
            mHandler.sendEmptyMessage(MSG_WHAT_SHOW);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
        }
    }
    /**
     * Busy flag shared by showview, releaseview and changeVisualType; each skips its work while
     * another has it cleared.
     */
    private boolean done = true;

    private void showview(){
        // Rebuilds only when nothing is in progress and the previous visualizer was released, so
        // repeated expand events do not stack views.
        if (done && visualizer == null) {
            done = false;
            // Java's % keeps the sign, so a negative index is shifted into 0..5: UI.index = -1
            // gives -1 + 6 = 5, which selects types[5] = 6.
            int index = UI.index % types.length;
            if(index < 0) {
                index += types.length;
            }
            int type = types[index];

            if(type == 7){
                visualizer = new SimpleVisualizerJni(getActivity());
            } else{
                visualizer = new OpenGLVisualizerJni(getActivity(), true, type);
            }

        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((View)visualizer).setLayoutParams(ip);
        contentLayout.addView((View) visualizer);
        // Raising the arrows after addView keeps them above the newly added full-screen
        // visualizer.
        leftBtn.bringToFront();
        rightBtn.bringToFront();

        fxVisualizer = new FxVisualizer(getActivity().getApplication(), visualizer, audioID);
        fxVisualizer.start();

        done = true;
        // Unlike the expand path, this only reschedules the hide and queues no show.
        mHandler.removeMessages(MSG_WHAT_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
    }

}
    /**
     * 按当前类型索引创建并启动频谱
     */
    public void changeType() {
        // Builds without releasing first, so it relies on the caller having cleared visualizer and
        // removed its view.
        if (flag2) {
            flag2 = false;
            int index = UI.index % types.length;
            if (index < 0) {
                index += types.length;
            }
            int type = types[index];

            if (type == 7) {
                visualizer = new SimpleVisualizerJni(getActivity());
            } else {
                visualizer = new OpenGLVisualizerJni(getActivity(), true, type);
            }

            RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ((View) visualizer).setLayoutParams(ip);
            contentLayout.addView((View) visualizer);
            leftBtn.bringToFront();
            rightBtn.bringToFront();

            fxVisualizer = new FxVisualizer(getActivity().getApplication(), visualizer, audioID);
            fxVisualizer.start();
            flag2 = true;
        }
    }

    public EqualizerFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the shared instance of this fragment, creating it on first use.
     *
     * @return The shared EqualizerFragment instance.
     */
    public static EqualizerFragment newInstance() {
        // Returns the cached instance until onDestroy clears it.
        if (instance == null) {
            instance = new EqualizerFragment();

        }
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground shows the arrows again and restarts the four-second hide.
        mHandler.removeMessages(MSG_WHAT_HIDE);
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
    }

    public void startAnimation(Anima_PlayControl_In listener){
        FabAnimationUtils.animateRevealShow(rootView, listener);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // MainHandler and UI are set up before anything reads UI.index or UI colors.
        MainHandler.initialize();
        UI.initialize(getActivity(), getActivity());
        UI.loadFPlayTheme();
        rootView = inflater.inflate(R.layout.spectum_fragment, container, false);//加载视图
        initview(rootView);
        // Hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // types must be filled before the index lookup below.
        genDefaultVisual();
        audioID = 0;

        int index = UI.index % types.length;
        if(index < 0) {
            index += types.length;
        }
        int type = types[index];

        if(type == 7){
            visualizer = new SimpleVisualizerJni(getActivity());
        } else{
            visualizer = new OpenGLVisualizerJni(getActivity(), true, type);
        }
        if (visualizer != null) {
            requiredOrientation = visualizer.requiredOrientation();
            visualizerRequiresHiddenControls = visualizer.requiresHiddenControls();
        } else {
            requiredOrientation = 0;
            visualizerRequiresHiddenControls = false;
        }

        // Fixed at true, so the start always goes through FxVisualizer rather than
        // visualizer.load.
        boolean visualizerRequiresThread = true;
        if (visualizer != null) {
            contentLayout.addView((View) visualizer);
            leftBtn.bringToFront();
            rightBtn.bringToFront();
        }

        if (visualizer != null) {
            visualizerPaused = false;
            // The visualizer is told to resume before FxVisualizer starts feeding it.
            visualizer.onActivityResume();

            if (!visualizerRequiresThread) {
                visualizer.load(getActivity().getApplication());
            } else {
                fxVisualizer = new FxVisualizer(getActivity().getApplication(), visualizer, audioID);
                fxVisualizer.start();
            }
        }

        // Layout params are applied after addView here, unlike the other build paths, which set
        // them first.
        RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ((View)visualizer).setLayoutParams(ip);
        mHandler.removeMessages(MSG_WHAT_HIDE);
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
        return rootView;
    }

    private void initview(View rootView) {
        contentLayout= (RelativeLayout) rootView.findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        leftBtn= (ImageView) rootView.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        rightBtn= (ImageView) rootView.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        new BgColorStateList(UI.color_btn,UI.color_text_selected);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item id 100 does anything; it flips UI.isLandscape and locks the activity to the
        // matching orientation.
        switch(item.getItemId()) {
            case 100: {
                UI.isLandscape = !UI.isLandscape;
                getActivity().setRequestedOrientation(UI.isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
        }
        // Returns true for every item, including ids it does not handle.
        return true;
    }


    public void releaseview(){
        // The FxVisualizer is destroyed before the view is released, and both references are
        // nulled so that showview can rebuild later.
        if (done){
            done = false;
            if (fxVisualizer != null) {
                fxVisualizer.destroy();
                fxVisualizer = null;
            }
            if (visualizer != null) {
                contentLayout.removeView((View) visualizer);
                visualizer.release();
                visualizer = null;
            }

            done = true;
            mHandler.removeMessages(MSG_WHAT_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
        }
    }
    private void genDefaultVisual(){
        // Six type codes in the order the arrow buttons cycle through them.
        types[0] = 1;
        types[1] = 4;
        types[2] = 3;
        types[3] = 0;
        types[4] = 2;
        types[5] = 6;
    }

    private void finalCleanup() {

        // When an FxVisualizer exists, only it is destroyed; the visualizer itself is cancelled
        // and released only when no FxVisualizer is present.
        if (fxVisualizer != null) {
            fxVisualizer.destroy();
            fxVisualizer = null;
        } else if (visualizer != null) {
            visualizer.cancelLoading();
            visualizer.release();
        }
    }
    @Override public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards the state the base class saved, so a recreated fragment
        // restores nothing from the bundle.
        outState.clear();
    }

    @Override
    public void onClick(View view) {
        // A tap on the visualizer area and the right arrow both advance; from UI.index 0 either
        // one gives 1 and selects types[1] = 4.
        if(view == contentLayout){
            UI.index++;
            changeVisualType();
        }else if(view == leftBtn){
            // Steps back; the negative wrap in changeVisualType makes 0 go to types[5].
            UI.index--;
            changeVisualType();
        }else if(view == rightBtn){
            UI.index++;
            changeVisualType();
        }

    }

    private void changeVisualType(){
        // The old visualizer is torn down before the new index is read, so only one is ever
        // attached to contentLayout.
        if (done) {
            done = false;

            if (fxVisualizer != null) {
                fxVisualizer.destroy();
                fxVisualizer = null;
            }

            if (visualizer != null) {
                contentLayout.removeView((View) visualizer);
                visualizer.release();
                visualizer = null;
            }

            int index = UI.index % types.length;
            if (index < 0) {
                index += types.length;
            }

            int type = types[index];
            if (type == 7) {
                visualizer = new SimpleVisualizerJni(getActivity());
            } else {
                visualizer = new OpenGLVisualizerJni(getActivity(), true, type);
            }

            RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ((View) visualizer).setLayoutParams(ip);
            contentLayout.addView((View) visualizer);
            leftBtn.bringToFront();
            rightBtn.bringToFront();

            // The new visualizer reuses the session id that onCreateView set.
            fxVisualizer = new FxVisualizer(getActivity().getApplication(), visualizer, audioID);
            fxVisualizer.start();


            done = true;
            mHandler.removeMessages(MSG_WHAT_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, HIDE_DELAY_TIME);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes newInstance build a new fragment next time.
        instance = null;
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        // Unregistering first means no late collapse or expand event reaches the fragment after
        // cleanup.
        finalCleanup();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView builds a new visualizer, so this view's one is released here.
        releaseview();
    }

    public void startHideAnimation(Anima_PlayControl_Out listener){
        // Runs the reveal-hide animation on the root view and reports to listener.
        FabAnimationUtils.animateRevealHide(rootView,listener);
    }
}
