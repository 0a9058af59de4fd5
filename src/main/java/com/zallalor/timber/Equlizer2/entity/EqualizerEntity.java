package com.zallalor.timber.Equlizer2.entity;

/**
 * One equalizer preset: a row of the equalizer table, its name and five band levels in dB.
 */
public class EqualizerEntity {

    private int id;
    private String name;
    private int[] value;

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }
}
