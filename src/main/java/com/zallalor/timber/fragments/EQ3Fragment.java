/*
 * Runs a five-band equalizer screen as a fragment. Each bar listener records its value in
 * seekBarVal and forwards it to MusicPlayer.setBandLevel, and checkSeekVal compares the five
 * values against the shared preset list in Systemutils to label them as a named preset or as
 * custom. A popup list lets the user pick a preset, which moves the bars and broadcasts the choice
 * to EQstyleWidget, while a receiver registered in onCreate and removed in onDestroy applies a
 * preset position sent by broadcast. The save button stores the current values as a new named
 * preset through EqDbutil and appends it to the shared list. On destroy the position and, when
 * custom, the five values go to SharedPreferences, and onFinishInflate reads them back shortly
 * after the activity is created.
 */
package com.zallalor.timber.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.timber.Equlizer2.adapter.RecyclerAdapter;
import com.zallalor.timber.Equlizer2.db.EqDbutil;
import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;
import com.zallalor.timber.Equlizer2.entity.Theme;
import com.zallalor.timber.Equlizer2.utils.PreferenceKeys;
import com.zallalor.timber.Equlizer2.utils.Systemutils;
import com.zallalor.timber.Equlizer2.view.EqulizerSeekBar3;
import com.zallalor.timber.Equlizer2.view.SwitchButton;
import com.zallalor.timber.MusicPlayer;
import com.zallalor.timber.MusicService;
import com.zallalor.timber.R;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.utils.FabAnimationUtils;
import com.zallalor.timber.utils.PreferencesUtility;
import com.zallalor.timber.widgets.EQstyleWidget;

import java.util.Arrays;

public class EQ3Fragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private EqDbutil db;
    private Context context;
    /**
     * Values last loaded into the bars by onFinishInflate, either the five custom values from
     * preferences or the current preset's array.
     */
    private int[] eqVal = null;
    private SwitchButton mSwitchBtn;
    private RecyclerAdapter adapter;
    private static final int EQ_REQUEST = 1;
    private ImageView eqImg, save, eqright;
    private EqulizerSeekBar3 firstBar, secBar, thirdthBar, fourthBar, fifthBar;
    private TextView eqList;
    private RecyclerView eqstyleRecyclerView;
    private Toolbar eqstyletoolbar;
    private PopupWindow eqPopupWindow;
    private eq3receiver receiver;
    private String mAteKey;


    /**
     * Whether the equalizer is switched on; starts true and drives the enabled state of the label
     * and bars in initTheme.
     */
    private boolean totalEnable = true;
    /**
     * Last value reported by each bar's listener, indexed 0 to 4 for first to fifth bar;
     * checkSeekVal, the save dialog and onDestroy all read from it.
     */
    private int[] seekBarVal = new int[5];
    private Vibrator vibrator;
    /**
     * Backs newInstance; onDestroy sets it back to null so the next call builds a new fragment.
     */
    private static EQ3Fragment instance;
    private RelativeLayout eqRelayout;

    /**
     * Returns one shared instance kept in a static field, so every caller gets the same fragment
     * and its views until it is destroyed.
     */
    public static EQ3Fragment newInstance() {
        if (instance == null)
            instance = new EQ3Fragment();
        return instance;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so it is kept empty.
     */
    public EQ3Fragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for MusicService.WIDGET_STYLE_EQ broadcasts; registration is tied to the
        // activity and is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.WIDGET_STYLE_EQ);
        receiver = new eq3receiver();
        getActivity().registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eq3_fragment, container, false);

        context = getActivity();
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // Order matters: initView binds the fields that initListener, initUI and initTheme use,
        // and initpop needs context, which is set just above.
        initView(rootView);
        initListener();
        initUI();
        initTheme();
        initpop();

        return rootView;
    }

    private void initpop() {


        View v = LayoutInflater.from(context).inflate(R.layout.eqlist_window, null);


        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The popup spans the full screen width and the height minus 20 density units, e.g. a
        // 1920-pixel-high screen at density 3 gives 1920 - 60 = 1860.
        eqPopupWindow = new PopupWindow(v, w, (int) (h - ((Systemutils.SCREEN_DENSITY * 20))));
        // A background drawable is set alongside focusable and outside-touchable so that touching
        // outside the popup dismisses it.
        eqPopupWindow.setBackgroundDrawable(new ColorDrawable());
        eqPopupWindow.setFocusable(true);
        eqPopupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eqPopupWindow.setEnterTransition(new Fade());
            eqPopupWindow.setExitTransition(new Fade());
        }
        eqPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        eqstyleRecyclerView = (RecyclerView) v.findViewById(R.id.eq_style_RecyclerView);
        eqstyletoolbar = (Toolbar) v.findViewById(R.id.eq_style_toolbar);


        eqstyletoolbar.setTitle("Select a preset");
        eqstyletoolbar.setNavigationIcon(R.drawable.ic_back);
        eqstyletoolbar.setTitleTextColor(Color.WHITE);
        eqstyletoolbar.setBackgroundColor(Color.parseColor("#1a1a1a"));


        eqstyletoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eqPopupWindow.dismiss();
            }
        });

        eqstyleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        eqstyleRecyclerView.setHasFixedSize(true);
        adapter = new RecyclerAdapter(getActivity());
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A negative position is clamped to the first preset so the list lookups below
                // stay in range.
                if (position < 0) {
                    position = 0;
                }

                // The chosen preset becomes the shared current position, which initUI,
                // onFinishInflate and onDestroy read later.
                Systemutils.mCurEqposition = position;
                Intent listIntent = new Intent(getActivity(), EQstyleWidget.class);
                listIntent.setAction(EQstyleWidget.VIEW_ACTION);
                listIntent.putExtra(EQstyleWidget.VIEW_EXTRA, position);
                getActivity().sendBroadcast(listIntent);
                adapter.notifyDataSetChanged();
                // Moving the bars to the preset values goes through the bars' setDBValue, and the
                // label, image and save button are then set directly for a picked preset.
                changeEqValue(position);
                eqList.setText(Systemutils.equalizerLists.get(position).getName());
                eqImg.setVisibility(View.VISIBLE);
                save.setVisibility(View.INVISIBLE);
                // Positions past the end of EQImages get the default image, e.g. with 10 images,
                // position 12 (a saved user preset) shows eq_preselection_01_selector.
                eqImg.setImageResource(position > Systemutils.EQImages.length - 1 ? R.drawable.eq_preselection_01_selector : Systemutils.EQImages[position]);
            }
        });
        eqstyleRecyclerView.setAdapter(adapter);
    }


    public void startAnimation(Anima_PlayControl_In anima_in) {
        FabAnimationUtils.animateRevealShow(rootView, anima_in);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is created on the main thread, so onFinishInflate runs there 100 ms later
        // with the current on/off flag, loading the stored values into the bars.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFinishInflate(totalEnable);
            }
        }, 100);
    }

    private void initUI() {
        db = new EqDbutil(getActivity());
        mSwitchBtn.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean isChecked) {
                totalEnable = isChecked;
                switchEq(totalEnable);
            }
        });
        firstBar.setOnSeekBarChangeListener(new EqulizerSeekBar3.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                // Each listener stores the value, then applies it to the player either way; only a
                // change made by the user re-runs the preset match.
                seekBarVal[0] = dbValue;
                if (fromUser) {
                    setBandLevel(0, dbValue);
                    checkSeekVal();

                } else {
                    setBandLevel(0, dbValue);
                }
                // A short tick fires on every multiple of 4 when vibration is on in preferences,
                // e.g. 8 or -4 vibrates and 6 does not; pattern {0, 10} means no delay, 10 ms on,
                // and -1 means no repeat.
                if ((dbValue % 4) == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        vibrator.vibrate(new long[]{0, 10}, -1);
                    }
                }

            }
        });
        secBar.setOnSeekBarChangeListener(new EqulizerSeekBar3.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[1] = dbValue;
                if (fromUser) {
                    setBandLevel(1, dbValue);
                    checkSeekVal();

                } else {
                    setBandLevel(1, dbValue);
                }
                if ((dbValue % 4) == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        vibrator.vibrate(new long[]{0, 10}, -1);
                    }
                }
            }
        });
        thirdthBar.setOnSeekBarChangeListener(new EqulizerSeekBar3.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[2] = dbValue;
                if (fromUser) {
                    setBandLevel(2, dbValue);
                    checkSeekVal();

                } else {
                    setBandLevel(2, dbValue);
                }
                if ((dbValue % 4) == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        vibrator.vibrate(new long[]{0, 10}, -1);
                    }
                }
            }
        });
        fourthBar.setOnSeekBarChangeListener(new EqulizerSeekBar3.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                seekBarVal[3] = dbValue;
                if (fromUser) {
                    setBandLevel(3, dbValue);
                    checkSeekVal();

                } else {
                    setBandLevel(3, dbValue);
                }
                if ((dbValue % 4) == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        vibrator.vibrate(new long[]{0, 10}, -1);
                    }
                }
            }
        });
        fifthBar.setOnSeekBarChangeListener(new EqulizerSeekBar3.OnSeekBarChangeListener() {
            @Override
            public void onSeekBarChange(int dbValue, boolean fromUser) {
                // Unlike the other four, this listener applies the level and runs the preset match
                // whatever fromUser is.
                seekBarVal[4] = dbValue;
                setBandLevel(4, dbValue);
                checkSeekVal();
                if ((dbValue % 4) == 0) {
                    PreferencesUtility.getInstance(context);
                    if (PreferencesUtility.getvirbrate()) {
                        vibrator.vibrate(new long[]{0, 10}, -1);
                    }
                }
            }
        });
        // The same "setting_preference" file is written by onDestroy and read again in
        // onFinishInflate.
        SharedPreferences sp = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        boolean isCustom = sp.getBoolean(PreferenceKeys.K_IS_CUSTOM, PreferenceKeys.V_IS_CUSTOM);


        if (isCustom) {
            eqList.setText(getResources().getString(R.string.custom));
        } else {
            if (Systemutils.equalizerLists != null) {
                int i = 0;
                // An out-of-range stored position falls back to the first preset, e.g. with 8
                // presets a position of 8 shows preset 0's name.
                if (Systemutils.mCurEqposition < Systemutils.equalizerLists.size()) {
                    i = Systemutils.mCurEqposition;
                }
                eqList.setText(Systemutils.equalizerLists.get(i).getName());
            }

        }

        // Custom values and positions without a matching image both use the default image;
        // otherwise the image at mCurEqposition is shown.
        eqImg.setImageResource(isCustom ? R.drawable.eq_preselection_01_selector : Systemutils.mCurEqposition > Systemutils.EQImages.length - 1 ? R.drawable.eq_preselection_01_selector : Systemutils.EQImages[Systemutils.mCurEqposition]);
    }

    public void setBandLevel(int band, float level) {
        // Forwards one band to the player; the int value from a bar is widened to float here.
        MusicPlayer.setBandLevel(band, level);
    }


    // Shows the name of the preset matching the current bar values, or marks them as custom
    private void checkSeekVal() {
        boolean isEqual = false;
        int j = 0;
        // Presets are compared through Arrays.toString, so the order and values must match
        // exactly, e.g. [3, 0, 0, 0, 3] matches only a preset stored as those five numbers.
        String seekBarValStr = Arrays.toString(seekBarVal);
        // The loop breaks on the first match, so j is the matching index; with duplicate value
        // sets the earliest preset in the list wins.
        for (j = 0; j < Systemutils.equalizerLists.size(); j++) {
            int[] eqVal = Systemutils.equalizerLists.get(j).getValue();
            if (seekBarValStr.equals(Arrays.toString(eqVal))) {
                isEqual = true;
                break;
            }
        }
        // With no match the label reads custom, the preset image is hidden and the save button is
        // shown; with a match it is the other way round.
        if (!isEqual) {
            eqList.setText(R.string.custom);
        } else {
            eqList.setText(Systemutils.equalizerLists.get(j).getName());
            Systemutils.mCurEqposition = j;
        }
        // A match becomes the current position, so the image below is the matched preset's.
        eqImg.setImageResource(!isEqual ? R.drawable.eq_preselection_01_selector : Systemutils.mCurEqposition > Systemutils.EQImages.length - 1 ? R.drawable.eq_preselection_01_selector : Systemutils.EQImages[Systemutils.mCurEqposition]);

        eqImg.setVisibility(!isEqual ? View.INVISIBLE : View.VISIBLE);
        save.setVisibility(!isEqual ? View.VISIBLE : View.INVISIBLE);
    }

    private void changeEqValue(int position) {
        // Each preset's value array needs at least five entries, one per bar in order.
        int[] eqVal = Systemutils.equalizerLists.get(position).getValue();
        firstBar.setDBValue(eqVal[0]);
        secBar.setDBValue(eqVal[1]);
        thirdthBar.setDBValue(eqVal[2]);
        fourthBar.setDBValue(eqVal[3]);
        fifthBar.setDBValue(eqVal[4]);
    }

    private void saveUserPreset() {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.save_preset, null);

        window.setContentView(v);


        TextView headtv = (TextView) v.findViewById(R.id.head_tv);
        TextView save = (TextView) v.findViewById(R.id.save);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);


        headtv.setTextColor(com.afollestad.appthemeengine.Config.accentColor(getActivity(), mAteKey));
        save.setTextColor(com.afollestad.appthemeengine.Config.accentColor(getActivity(), mAteKey));
        cancel.setTextColor(com.afollestad.appthemeengine.Config.accentColor(getActivity(), mAteKey));


        final EditText renameet = (EditText) v.findViewById(R.id.rename_etv);
        renameet.requestFocus();
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String savename = renameet.getText().toString();
                // A name must be non-empty and shorter than 10 characters, e.g. 9 characters are
                // accepted and 10 show name_max_length.
                if (savename != null && !savename.isEmpty()) {
                    if (savename.length() >= 10) {
                        Toast.makeText(getActivity(), R.string.name_max_length, Toast.LENGTH_SHORT).show();
                    } else {
                        final EqualizerEntity entity = new EqualizerEntity();
                        entity.setName(savename);
                        Handler handler = new Handler();
                        // The save runs 500 ms later while the dialog closes at once; the bar
                        // values are copied when it runs, so later bar moves do not change the
                        // stored entity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] vals = new int[5];
                                System.arraycopy(seekBarVal, 0, vals, 0, vals.length);
                                entity.setValue(vals);
                                // The database returns the new row id, and a negative id is
                                // reported as failure, leaving the list and label unchanged.
                                int id = db.saveEqVal(entity);
                                if (id < 0) {
                                    Toast.makeText(getActivity(), R.string.fail, Toast.LENGTH_SHORT).show();
                                } else {
                                    entity.setID(id);
                                    // The new entry is appended to equalizerLists, as the table
                                    // lists it last, so mCurEqposition points at the one just saved.
                                    Systemutils.equalizerLists.add(entity);
                                    Systemutils.mCurEqposition = Systemutils.equalizerLists.size() - 1;
                                    adapter.notifyDataSetChanged();
                                    eqList.setText(savename);
                                    eqImg.setImageResource(R.drawable.eq_preselection_01_selector);
                                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 500);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.name_not_null, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void initTheme() {
        // Nothing is applied until a current theme exists; the enable flags and bar backgrounds
        // are then set together.
        if (Systemutils.mCurrentTheme != null) {
            Theme t = Systemutils.mCurrentTheme;
            mSwitchBtn.setChecked(totalEnable);
            eqList.setEnabled(totalEnable);
            firstBar.setEnable(totalEnable);
            secBar.setEnable(totalEnable);
            thirdthBar.setEnable(totalEnable);
            fourthBar.setEnable(totalEnable);
            fifthBar.setEnable(totalEnable);
            // Only a positive resource id replaces the bar background, so a theme without one
            // keeps the bars as inflated.
            if (t.getEqSeekBarBg() > 0) {
                firstBar.setEQSeekBg(t.getEqSeekBarBg());
                secBar.setEQSeekBg(t.getEqSeekBarBg());
                thirdthBar.setEQSeekBg(t.getEqSeekBarBg());
                fourthBar.setEQSeekBg(t.getEqSeekBarBg());
                fifthBar.setEQSeekBg(t.getEqSeekBarBg());

            }

        }
    }

    private void initView(View v) {
        eqright = (ImageView) v.findViewById(R.id.eq_btn_right);
        eqRelayout = (RelativeLayout) v.findViewById(R.id.eqlist_relalayout);
        eqImg = (ImageView) v.findViewById(R.id.play_style_img);
        eqList = (TextView) v.findViewById(R.id.eqList);
        save = (ImageView) v.findViewById(R.id.eq_top_btn);
        firstBar = (EqulizerSeekBar3) v.findViewById(R.id.firstBar);
        secBar = (EqulizerSeekBar3) v.findViewById(R.id.secBar);
        thirdthBar = (EqulizerSeekBar3) v.findViewById(R.id.thirdthBar);
        fourthBar = (EqulizerSeekBar3) v.findViewById(R.id.fourthBar);
        fifthBar = (EqulizerSeekBar3) v.findViewById(R.id.fifthBar);
        mSwitchBtn = (SwitchButton) v.findViewById(R.id.totalswitch);
    }

    private void initListener() {
        // Five views route to the same onClick, which tells them apart by view id.
        save.setOnClickListener(this);
        eqImg.setOnClickListener(this);
        eqList.setOnClickListener(this);
        eqRelayout.setOnClickListener(this);
        eqright.setOnClickListener(this);
    }

    public void switchEq(boolean _totalEnable) {
        totalEnable = _totalEnable;
        // MusicPlayer.switchEq takes no argument, so the new flag reaches only the views, through
        // initTheme.
        MusicPlayer.switchEq();
        initTheme();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_style_img:
            case R.id.eqList:
            case R.id.eqlist_relalayout:
            case R.id.eq_btn_right:
                // Any of the four preset views opens the list popup at the top of the window,
                // anchored to the clicked view.
                eqPopupWindow.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.eq_top_btn:
                saveUserPreset();
                break;
            default:
                break;
        }
    }

    public void onFinishInflate(boolean _totalEnable) {
        totalEnable = _totalEnable;
        initTheme();
        SharedPreferences sp = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        boolean isCustom = sp.getBoolean(PreferenceKeys.K_IS_CUSTOM, PreferenceKeys.V_IS_CUSTOM);
        // The stored position is used as is here; with a custom flag it is ignored and the five
        // band values come from preferences, each defaulting to V_BAR.
        int position = Systemutils.mCurEqposition;
        if (isCustom) {
            eqVal = new int[5];
            eqVal[0] = sp.getInt(PreferenceKeys.K_BAR60, PreferenceKeys.V_BAR);
            eqVal[1] = sp.getInt(PreferenceKeys.K_BAR230, PreferenceKeys.V_BAR);
            eqVal[2] = sp.getInt(PreferenceKeys.K_BAR910, PreferenceKeys.V_BAR);
            eqVal[3] = sp.getInt(PreferenceKeys.K_BAR36H, PreferenceKeys.V_BAR);
            eqVal[4] = sp.getInt(PreferenceKeys.K_BAR14K, PreferenceKeys.V_BAR);
        } else {
            eqVal = Systemutils.equalizerLists.get(position).getValue();
        }
        firstBar.setDBValue(eqVal[0]);
        secBar.setDBValue(eqVal[1]);
        thirdthBar.setDBValue(eqVal[2]);
        fourthBar.setDBValue(eqVal[3]);
        fifthBar.setDBValue(eqVal[4]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the singleton before anything else lets newInstance hand out a new fragment
        // next time.
        instance = null;
        getActivity().unregisterReceiver(receiver);
        SharedPreferences prefs = getActivity().getSharedPreferences("setting_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PreferenceKeys.K_EQ_POSITION, Systemutils.mCurEqposition);
        // Custom mode is decided by the label text: if it reads the custom string, the flag and
        // all five bar values are saved, otherwise only the flag is cleared and the position
        // stands.
        if (eqList != null && eqList.getText().toString().equals(getResources().getString(R.string.custom))) {
            editor.putBoolean(PreferenceKeys.K_IS_CUSTOM, true);
            editor.putInt(PreferenceKeys.K_BAR60, seekBarVal[0]);
            editor.putInt(PreferenceKeys.K_BAR230, seekBarVal[1]);
            editor.putInt(PreferenceKeys.K_BAR910, seekBarVal[2]);
            editor.putInt(PreferenceKeys.K_BAR36H, seekBarVal[3]);
            editor.putInt(PreferenceKeys.K_BAR14K, seekBarVal[4]);
        } else {
            editor.putBoolean(PreferenceKeys.K_IS_CUSTOM, false);
        }
        // commit writes synchronously, so the values are on disk before the fragment finishes
        // tearing down.
        editor.commit();
    }

    public void startHideAnimation(Anima_PlayControl_Out anima_playControl_out) {
        FabAnimationUtils.animateRevealHide(rootView, anima_playControl_out);
    }


    public class eq3receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "position" extra reads as 0; a missing list or an index outside it makes
            // the broadcast a no-op.
            int position = intent.getIntExtra("position", 0);
            if (Systemutils.equalizerLists == null || position < 0
                    || position >= Systemutils.equalizerLists.size()) {
                return;
            }

            Systemutils.mCurEqposition = position;
            // The bar listeners report the new values only when the bars next draw, so the
            // preset's values are put into seekBarVal here for checkSeekVal to read.
            changeEqValue(Systemutils.mCurEqposition);
            System.arraycopy(Systemutils.equalizerLists.get(position).getValue(), 0, seekBarVal, 0, seekBarVal.length);
            adapter.notifyDataSetChanged();
            // checkSeekVal then sets the label, image and save button from the copied values, as
            // for a user change.
            checkSeekVal();
        }
    }
}
