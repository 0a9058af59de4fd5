/*
 * Holds a set of int values naming the images used to draw the equalizer controls: seek bar, seek
 * point, arc progress, arc point and percent background. Systemutils.initTheme fills five of them
 * with drawable resource ids. totalSwitch, arcProgressView2 and arcPoint2 stay at their default 0
 * there.
 */
package com.zallalor.timber.Equlizer2.entity;

public class Theme {

    private int seekPointBg;
    private int totalSwitch;
    /**
     * Receives a drawable resource id when the theme is built in Systemutils.
     */
    private int eqSeekBarBg;
    private int arcProgressView;
    private int arcProgressView2;
    private int arcPercentBg;
    private int arcPoint;
    private int arcPoint2;



    public int getSeekPointBg() {
        return seekPointBg;
    }

    public void setSeekPointBg(int seekPointBg) {
        this.seekPointBg = seekPointBg;
    }

    public int getArcPoint() {
        return arcPoint;
    }

    public void setArcPoint(int arcPoint) {
        this.arcPoint = arcPoint;
    }

    public int getTotalSwitch() {
        return totalSwitch;
    }

    public void setTotalSwitch(int totalSwitch) {
        this.totalSwitch = totalSwitch;
    }

    public int getArcPercentBg() {
        return arcPercentBg;
    }

    public void setArcPercentBg(int arcPercentBg) {
        this.arcPercentBg = arcPercentBg;
    }

    public int getEqSeekBarBg() {
        return eqSeekBarBg;
    }

    public void setEqSeekBarBg(int eqSeekBarBg) {
        this.eqSeekBarBg = eqSeekBarBg;
    }

    public int getArcProgressView() {
        return arcProgressView;
    }

    public void setArcProgressView(int arcProgressView) {
        this.arcProgressView = arcProgressView;
    }

    public void setArcProgressView2(int arcProgressView2) {
        this.arcProgressView2 = arcProgressView2;
    }

    public int getArcProgressView2() {
        return arcProgressView2;
    }

    public void setArcPoint2(int arcPoint2) {
        this.arcPoint2 = arcPoint2;
    }

    public int getArcPoint2() {
        return arcPoint2;
    }


}
