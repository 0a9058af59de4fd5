/*
 * Callback pair for an entry animation; Playing_fragment finishes its panel switch in the end
 * callback.
 */
package com.zallalor.timber.listeners;

public interface Anima_PlayControl_In {
    public void animainstart();
    public void animaintend();

}
