/*
 * Callback pair for an exit animation; Playing_fragment hides the current panel from the start
 * callback.
 */
package com.zallalor.timber.listeners;

public interface Anima_PlayControl_Out {
    public void animaoutstart();
    public void animaoutend();
}
