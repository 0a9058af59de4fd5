/*
 * Hosts four switch icons that choose among four child panels. The animation panel (tag frag0)
 * sits in its own container and stays shown; the panels frag1 to frag3 are added hidden to
 * play_container and are shown over it. typeint (0 to 3) and type (the matching tag) name the
 * current panel, and showtype holds the panel being brought in. When TimberUtils.isLollipop()
 * returns true, a panel runs its own startAnimation or startHideAnimation with this fragment as
 * the callback, and the state changes in animaintend or animaoutstart; otherwise fade transactions
 * change it at once. initView runs first, then initstate, which sets fragmentManager and wires the
 * clicks.
 */
package com.zallalor.timber.subfragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallalor.timber.R;
import com.zallalor.timber.activities.BaseActivity;
import com.zallalor.timber.fragments.AnimationFragment;
import com.zallalor.timber.fragments.EQ2Fragment;
import com.zallalor.timber.fragments.EQ3Fragment;
import com.zallalor.timber.fragments.EqualizerFragment;
import com.zallalor.timber.listeners.Anima_PlayControl_In;
import com.zallalor.timber.listeners.Anima_PlayControl_Out;
import com.zallalor.timber.utils.TimberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Playing_fragment extends Fragment implements View.OnClickListener,Anima_PlayControl_In,Anima_PlayControl_Out{
    /**
     * Shared across calls, so newInstance returns the same fragment once created, until it is
     * destroyed.
     */
    private static Playing_fragment instance;

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * Tag of the current panel; hide calls look the panel up by this string, so it must stay one
     * of frag0 to frag3. initstate replaces the starting value with "frag0".
     */
    private String type = "frag1";

    private ImageView eqswitch00,eqswitch01,eqswitch02,eqswitch03;
    private List<ImageView> imglist;
    private AnimationFragment animationFragment;
    private EQ2Fragment eq2Fragment;
    private EQ3Fragment eq3Fragment;
    private EqualizerFragment equalizerFragment;

    /**
     * onClick drops any click that comes within 400 ms of the last accepted one; dropped clicks do
     * not move this time.
     */
    private long lastClickTime = 0;
    private static final long MIN_CLICK_DELAY_TIME = 400;

    /**
     * Index of the current panel, the same as its imglist position and its tag digit; 0 means only
     * the animation panel is visible.
     */
    private int typeint = 0;
    /**
     * Panel picked by the last show click; animaintend reads it to set typeint and type when the
     * entry animation ends.
     */
    private int showtype = 0;

    public static Playing_fragment newInstance() {
        if (instance == null) {
            instance = new Playing_fragment();

        }
        return instance;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.control_playing_fragment,container,false);


        initView(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initstate needs the host activity and the containers inflated in onCreateView, so it
        // runs here.
        if(getActivity()!=null){
            initstate();
        }

    }

    /**
     * Child fragments are looked up by tag later, so the tags frag0 to frag3 must match the type
     * strings. After a recreation the child manager has restored them, and those are used.
     */
    private void initstate(){

        fragmentManager = getChildFragmentManager();

        // The presence of frag0 alone decides whether all four panels are taken from the manager
        // or created new.
        boolean restored = fragmentManager.findFragmentByTag("frag0") != null;
        animationFragment = restored ? (AnimationFragment) fragmentManager.findFragmentByTag("frag0") : AnimationFragment.newInstance();
        eq2Fragment = restored ? (EQ2Fragment) fragmentManager.findFragmentByTag("frag1") : EQ2Fragment.newInstance();
        eq3Fragment = restored ? (EQ3Fragment) fragmentManager.findFragmentByTag("frag2") : EQ3Fragment.newInstance();
        equalizerFragment = restored ? (EqualizerFragment) fragmentManager.findFragmentByTag("frag3") : new EqualizerFragment();

        // The animation panel gets its own container and stays shown, so hiding another panel
        // reveals it.
        if(!restored)
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_animation, animationFragment, "frag0").show(animationFragment).commit();

        // The three panels are added hidden in one transaction, so nothing covers the animation
        // panel until a switch is tapped.
        if(!restored&&equalizerFragment!=null&&eq2Fragment!=null&&eq3Fragment!=null)
            fragmentManager.beginTransaction().add(R.id.play_container,eq2Fragment,"frag1").hide(eq2Fragment)
                .add(R.id.play_container,eq3Fragment,"frag2").hide(eq3Fragment)
                .add(R.id.play_container,equalizerFragment,"frag3").hide(equalizerFragment)
                .setTransition(FragmentTransaction.TRANSIT_NONE).commit();
        // State always restarts on panel 0, which matches icon 0 being selected in initView.
        type = "frag0";
        typeint = 0;
        // Clicks are wired only here, because onNoDoubleClick needs fragmentManager, which is set
        // above.
        initListener();
    }


    private void initView(View rootView){

        eqswitch03= (ImageView) rootView.findViewById(R.id.eq_switch_03);
        eqswitch03.setSelected(false);

        eqswitch02= (ImageView) rootView.findViewById(R.id.eq_switch_02);
        eqswitch02.setSelected(false);

        eqswitch01= (ImageView) rootView.findViewById(R.id.eq_switch_01);
        eqswitch01.setSelected(false);

        eqswitch00= (ImageView) rootView.findViewById(R.id.eq_switch_00);
        eqswitch00.setSelected(true);

        // The list order sets the index that changeimg uses: icon 00 at 0 up to icon 03 at 3.
        imglist = new ArrayList<>();
        imglist.add(eqswitch00);
        imglist.add(eqswitch01);
        imglist.add(eqswitch02);
        imglist.add(eqswitch03);
    }

    private void initListener(){
        eqswitch00.setOnClickListener(this);
        eqswitch01.setOnClickListener(this);
        eqswitch02.setOnClickListener(this);
        eqswitch03.setOnClickListener(this);
    }

    public void anima(){
        if(type=="frag0"&&animationFragment!=null){
            animationFragment.updateState();
        }
    }

    @Override
    public void onClick(View v) {
        // Example: a click accepted at 1000 ms, then one at 1300 ms is dropped (300 is not above
        // 400); a click at 1450 ms passes and becomes the new lastClickTime.
        long currentClickTime = Calendar.getInstance().getTimeInMillis();

        if (currentClickTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // 超过点击间隔后再将lastClickTime重置为当前点击时间
            lastClickTime = currentClickTime;

            onNoDoubleClick(v);
        }
    }

    private void onNoDoubleClick(View v){
        ((BaseActivity)getActivity()).showAd();
        AnimationFragment newFragment0;
        EQ2Fragment newFragment1;
        EQ3Fragment newFragment2;
        EqualizerFragment newFragment3;

        // The panels are read back by tag on each click, so the instances the manager holds are
        // the ones used.
        newFragment0 = (AnimationFragment) fragmentManager.findFragmentByTag("frag0");
        newFragment1 = (EQ2Fragment) fragmentManager.findFragmentByTag("frag1");
        newFragment2 = (EQ3Fragment) fragmentManager.findFragmentByTag("frag2");
        newFragment3 = (EqualizerFragment) fragmentManager.findFragmentByTag("frag3");

        switch (v.getId()){
            case R.id.eq_switch_00:

                // Tapping icon 0 while panel 0 is current does nothing; otherwise the current
                // panel is hidden, which reveals the animation panel, and that panel is refreshed.
                if(typeint!=0){

                    typeint = 0;



                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.activity_fade_in,R.anim.activity_fade_out,R.anim.activity_fade_in,R.anim.activity_fade_out)
                            .hide(fragmentManager.findFragmentByTag(type))
                            .commit();

                    newFragment0.updateState();
                    type = "frag0";
                    changeimg(typeint);
                }


                break;
            case R.id.eq_switch_01:
                // Tapping a different icon brings this panel in; tapping the current one hides it
                // and goes back to panel 0.
                if(typeint!=1){
                    showtype = 1;
                    if(TimberUtils.isLollipop()){
                        // The new panel is shown at once, but typeint and type keep the old panel
                        // until animaintend, which then hides that old panel.
                        fragmentManager.beginTransaction().show(newFragment1).commit();
                        newFragment1.startAnimation(this);

                    }else {
                        transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in,R.anim.activity_fade_out);

                        // Coming from panel 0 there is nothing to hide, because frag0 stays shown
                        // in its own container.
                        if(typeint!=0){
                            transaction.hide(fragmentManager.findFragmentByTag(type)).show(newFragment1)
                                    .commit();
                        }else{
                            transaction.show(newFragment1).commit();
                        }
                        typeint = 1;
                        changeimg(typeint);
                        type = "frag1";
                    }
                }else {
                    if(TimberUtils.isLollipop()){
                        // The state goes back to panel 0 in animaoutstart, which the panel calls
                        // back.
                        newFragment1.startHideAnimation(this);

                    }else {
                        typeint = 0;
                        changeimg(typeint);

                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out)
                                .hide(fragmentManager.findFragmentByTag(type))
                                .commit();
                        type = "frag0";
                        newFragment0.updateState();
                    }
                }
                break;
            case R.id.eq_switch_02:
                if(typeint!=2){
                    showtype = 2;
                    if(TimberUtils.isLollipop()){
                        fragmentManager.beginTransaction().show(newFragment2).commit();
                        newFragment2.startAnimation(this);

                    }else {
                        transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);

                        if (typeint != 0) {
                            transaction.hide(fragmentManager.findFragmentByTag(type)).show(newFragment2)
                                    .commit();
                        } else {
                            transaction.show(newFragment2).commit();
                        }

                        typeint = 2;
                        changeimg(typeint);
                        type = "frag2";
                    }
                }else {
                    if(TimberUtils.isLollipop()){
                        newFragment2.startHideAnimation(this);

                    }else {
                        typeint = 0;
                        changeimg(typeint);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out)
                                .hide(fragmentManager.findFragmentByTag(type))
                                .commit();
                        type = "frag0";
                        newFragment0.updateState();

                    }
                }
                break;
            case R.id.eq_switch_03:
                if(typeint!=3){
                    showtype = 3;
                    // Only the frag3 switch posts a FirstEvent, before the panel is shown.
                    FirstEvent event = new FirstEvent();
                    event.setmMsg("Spectum");
                    // 发布消息
                    EventBus.getDefault().post(event);

                    if(TimberUtils.isLollipop()){
                        fragmentManager.beginTransaction().show(newFragment3).commit();
                        newFragment3.startAnimation(this);

                    }else {
                        transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        if (typeint != 0) {
                            transaction.hide(fragmentManager.findFragmentByTag(type)).show(newFragment3)
                                    .commit();
                        } else {
                            transaction.show(newFragment3).commit();
                        }
                        typeint = 3;
                        changeimg(typeint);
                        type = "frag3";
                    }



                }else {
                    if(TimberUtils.isLollipop()){
                        newFragment3.startHideAnimation(this);
                    }else {
                        typeint = 0;
                        changeimg(typeint);
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out,R.anim.activity_fade_in, R.anim.activity_fade_out)
                                .hide(fragmentManager.findFragmentByTag(type))
                                .commit();
                        type = "frag0";
                        newFragment0.updateState();
                    }
                }
                break;
        }
    }


    /**
     * Selects exactly the icon at typeint. For example, typeint 2 selects icon 2 and clears icons
     * 0, 1 and 3. A value outside 0 to 3 clears every icon.
     */
    public void changeimg(int typeint){
        for(int i =0;i<imglist.size();i++){
            if(typeint==0){
                if(i== 0) {
                    imglist.get(i).setSelected(true);
                }else {
                    imglist.get(i).setSelected(false);
                }
            }else {
                imglist.get(i).setSelected(typeint==i);
            }

        }
    }

    /**
     * Shows the frag2 panel through the eq3Fragment field with a plain fade, never the animation
     * callback path. It does nothing if frag2 is already current.
     */
    public void openEQ() {
        if(typeint!=2){
            showtype = 2;
            transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);

            if(typeint!=0){
                transaction.hide(fragmentManager.findFragmentByTag(type)).show(eq3Fragment)
                        .commit();
            }else{
                transaction.show(eq3Fragment).commit();
            }

            typeint = 2;
            changeimg(typeint);
            type = "frag2";


        }

    }

    /**
     * Does the same as tapping icon 0, but with no debounce or ad, and it refreshes through the
     * animationFragment field.
     */
    public void openAnima() {
        if(typeint!=0){

            typeint = 0;

            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.activity_fade_in,R.anim.activity_fade_out,R.anim.activity_fade_in,R.anim.activity_fade_out)
                    .hide(fragmentManager.findFragmentByTag(type))
                    .commit();

            animationFragment.updateState();
            type = "frag0";
            changeimg(typeint);
        }
    }

    @Override
    public void animainstart() {

    }

    /**
     * Runs when an entry animation ends. It hides the previous panel, still named by type, then
     * copies showtype into typeint and type. Example: from panel 1, tapping icon 3 sets showtype
     * to 3 and shows frag3; here frag1 is hidden and typeint becomes 3.
     */
    @Override
    public void animaintend() {
        if(typeint!=0){
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(type)).commit();
        }
        switch (showtype){
            case 1:
                typeint = 1;
                type = "frag1";

                break;
            case 2:
                typeint = 2;
                type = "frag2";
                break;
            case 3:
                typeint = 3;
                type = "frag3";
                break;
        }
        changeimg(typeint);
    }

    @Override
    public void animaoutstart() {
        Handler handler = new Handler();
        // The reset runs 200 ms after the exit animation starts; until then typeint and type still
        // name the leaving panel.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                typeint = 0;
                changeimg(typeint);

                fragmentManager.beginTransaction()
                        .hide(fragmentManager.findFragmentByTag(type))
                        .commit();

                // type is reset only after the hide above, because that hide looks the panel up by
                // the old tag.
                animationFragment.updateState();
                type = "frag0";

            }

        }, 200);

    }

    @Override
    public void animaoutend() {

    }
}
