/*
 * Plain mutable holder with no checks: its fields start as null, 0 and false until they are set.
 * Playing_fragment posts one with the message "Spectum" before it shows its frag3 panel.
 */
package com.zallalor.timber.subfragments;

/**
 * EventBus payload: a message, and the volume for the "volmue" event.
 */
public class FirstEvent {
    private String mMsg;
    private int value;
    private boolean hasfoucous;

    public FirstEvent() {
    }

    public void setHasfoucous(boolean hasfoucous) {
        this.hasfoucous = hasfoucous;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setmMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getMsg() {
        return this.mMsg;
    }

    public boolean isHasfoucous() {
        return this.hasfoucous;
    }
}
