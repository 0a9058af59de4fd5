/*
 * Drives an equalizer screen with a master on/off switch, two arc dials for bass boost and
 * virtualizer, and a volume bar whose value runs from -15 to 15. User changes go to MusicPlayer,
 * and volume events from the EventBus move the bar. Dial values are read from the
 * "setting_preference" file in initView and written back in onDestroy. The theme and enable state
 * are set by initTheme, which runs 300 ms after onActivityCreated and again on each switch toggle.
 * The views are bound in onCreateView, so the methods that touch them work only after it.
 */
package com.zallalor.timber.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallalor.timber.Equlizer2.entity.Theme;
import com.zallalor.timber.Equlizer2.utils.PreferenceKeys;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.Equlizer2.view.ArcProgressBar;
import com.zallalor.timber.Equlizer2.view.EqulizerSeekBar2;
import com.zallalor.timber.Equlizer2.view.SwitchButton;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.R;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.subfragments.FirstEvent;
import com.zallalor.timber.utils.FabAnimationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.widgets.CMRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EQ2Fragment extends Fragment {

    private View rootView;
    private Vibrator vibrator;
    private SwitchButton totalswitch;
    private Context context;
    private ArcProgressBar bassBooster, virtualizer;
    private EqulizerSeekBar2 firstBar;
    private boolean totalEnable = true;
    private int vitrualPercent;
    private int bassPerecent;
    private CMRelativeLayout root_parent;
    /**
     * Shared instance handed out by newInstance and set back to null in onDestroy.
     */
    private static EQ2Fragment instance = null;


    /**
     * Returns one shared fragment until it is destroyed, so state such as totalEnable and the
     * percentages carries across uses.
     */
    public static EQ2Fragment newInstance() {
        if (instance == null) {
            instance = new EQ2Fragment();
        }
        return instance;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate from registering the same object twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onEventMainThread(FirstEvent msg) {
        final String content = msg.getMsg();
        if ("volmue".equals(content)) {
            int volume = msg.getValue();
            // Scales the volume from 0 to max onto -15 to 15 in float math, then truncates. With
            // max 15 and volume 10: 10 * 30 / 15 = 20, minus 15 gives 5.
            firstBar.setDBValue(
                    (int) ((float) volume * 30 / MusicPlayer.getMaxvol()) -
                            15);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eq2_fragment, container, false);
        context = getActivity();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initView(rootView);
        return rootView;
    }

    /**
     * Reveals root_parent, so it needs onCreateView to have run first.
     */
    public void startAnimation(Anima_PlayControl_In listener) {

        FabAnimationUtils.animateRevealShow(root_parent, listener);
    }


    @SuppressWarnings("static-access")
    private void initView(View view) {
        root_parent = (CMRelativeLayout) view.findViewById(R.id.root_parent);
        totalswitch = (SwitchButton) view.findViewById(R.id.totalswitch);

        bassBooster = (ArcProgressBar) view.findViewById(R.id.bassBooster);
        virtualizer = (ArcProgressBar) view.findViewById(R.id.virtualizer);
        firstBar = (EqulizerSeekBar2) view.findViewById(R.id.firstBar);


        totalswitch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            /**
             * isChecked是否打开
             */
            @Override
            public void OnChanged(boolean isChecked) {
                totalEnable = isChecked;
                switchEq(totalEnable);
            }
        });

        firstBar.setOnSeekBarChangeListener(new EqulizerSeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                if (fromUser) {
                    // Shifts the bar value up by 15, so -15 becomes 0 and 15 becomes 30. Changes
                    // not flagged fromUser are not written back to the player.
                    MusicPlayer.setvalume(15 + dbValue);
                }
                // Gives a haptic tick every fourth step, only when the vibrate preference is on.
                // The pattern {0, 10} means no delay and a 10 ms pulse, and -1 means no repeat.
                if (dbValue % 4 == 0) {
                    // The instance is fetched before the static getvirbrate read.
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        long[] pattern = {0, 10};
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        });

        bassBooster.setOnPercentChangeListener(new ArcProgressBar.OnPercentChangeListener() {

            @Override
            public void onChange(int percent) {
                bassPerecent = percent;
                try {
                    // Both current percentages are passed, so the virtualizer value set by the
                    // other dial goes along. Exceptions are only logged, so the dial keeps its new
                    // value even if the player call fails.
                    MusicPlayer.setbass(bassPerecent, vitrualPercent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (percent % 4 == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        long[] pattern = {0, 10};
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        });
        virtualizer.setOnPercentChangeListener(new ArcProgressBar.OnPercentChangeListener() {

            @Override
            public void onChange(int percent) {
                vitrualPercent = percent;
                try {
                    MusicPlayer.setvir(bassPerecent, vitrualPercent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (percent % 4 == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        long[] pattern = {0, 10};
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        });


        // Reads the same file and keys that onDestroy writes. The PreferenceKeys defaults apply on
        // first run.
        SharedPreferences sp = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        bassBooster.setValue(sp.getInt(PreferenceKeys.K_BASSBOOST, PreferenceKeys.V_BASSBOOST));
        virtualizer.setValue(sp.getInt(PreferenceKeys.K_VIRTUALIZER, PreferenceKeys.V_VIRTUALIZER));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Handler mHandler = new Handler();
        // After 300 ms, reapplies the theme and volume using the totalEnable the fragment already
        // holds. Because the instance is shared, a switch state set earlier is kept.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFinishInflate(totalEnable);
            }
        }, 300);

    }

    /**
     * Does nothing when no theme is set, so the switch, dials and bar keep their previous look and
     * enable state.
     */
    public void initTheme() {
        if (Systemutils.mCurrentTheme != null) {
            Theme t = Systemutils.mCurrentTheme;

            totalswitch.setChecked(totalEnable);

            bassBooster.setEnable(totalEnable);
            bassBooster.setImageResource(t.getArcProgressView(), t.getArcPoint());
            bassBooster.setTag("bassBooster");
            virtualizer.setEnable(totalEnable);
            virtualizer.setImageResource(t.getArcProgressView(), t.getArcPoint());
            virtualizer.setTag("virtualizer");
            //设置eq2中的进度条显示
            firstBar.setEnable(totalEnable);
            int seekBg = t.getEqSeekBarBg();
            // setEQSeekBg rescales the bar for its size; setEnable above picks the on or gray fill.
            if (seekBg > 0)
                firstBar.setEQSeekBg(totalEnable ? R.drawable.eq2_speed_progress01_on : R.drawable.eq2_speed_progress01_gray);

        }


    }


    /**
     * Stores the given state before initTheme reads it, then moves the bar to the player's current
     * volume.
     */
    public void onFinishInflate(boolean _totalEnable) {
        totalEnable = _totalEnable;
        initTheme();
        int nowplayingvolume = MusicPlayer.getNowvol();
        int maxvolume = MusicPlayer.getMaxvol();
        // Integer math truncates: with now 7 and max 15, 210 / 15 = 14, minus 15 gives -1.
        firstBar.setDBValue(30 * nowplayingvolume / maxvolume - 15);
    }


    public void switchEq(boolean _totalEnable) {
        // The new state is stored first so initTheme draws the controls for it after
        // MusicPlayer.switchEq2 runs.
        totalEnable = _totalEnable;
        MusicPlayer.switchEq2();
        initTheme();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared instance makes the next newInstance build a fresh fragment. commit
        // writes the dial values at once, before the fragment is gone.
        instance = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit();
        editor.putInt(PreferenceKeys.K_BASSBOOST, bassBooster.getValue());
        editor.putInt(PreferenceKeys.K_VIRTUALIZER, virtualizer.getValue());
        editor.commit();
    }

    public void startHideAnimation(Anima_PlayControl_Out listener) {
        // Hides rootView, while startAnimation reveals root_parent.
        FabAnimationUtils.animateRevealHide(rootView, listener);


    }
}
