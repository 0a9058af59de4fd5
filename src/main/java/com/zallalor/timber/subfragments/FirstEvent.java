package com.zallalor.timber.subfragments;

/**
 * EventBus payload; only the message is set before posting in the shown code.
 */
public class FirstEvent {
    private String mMsg;
    private int value;
    /**
     * Spelling is kept as is because the setter and getter names follow it.
     */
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
