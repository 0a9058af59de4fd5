/*
 * Names the preference keys (K_ prefix) together with the value to use when a key is absent (V_
 * prefix). Systemutils reads K_SYSTEM_THEME through CacheUtils and K_EQ_POSITION from the
 * "setting_preference" SharedPreferences. Both default to 0, the first theme and the first preset.
 */
package com.zallalor.timber.Equlizer2.utils;

public final class PreferenceKeys {

    public static final boolean IS_APPLIVE = true;

    public static final String K_EQ_POSITION = "eq_position";
    /**
     * Systemutils also falls back to 0 when the stored position is at or beyond the number of
     * presets.
     */
    public static final int V_EQ_POSITION = 0;


    public static final String K_SYSTEM_THEME = "system_theme";
    public static final int V_SYSTEM_THEME = 0;


    public static final String K_IS_APPLIVE = "is_app_alive";
    public static final boolean V_IS_APPLIVE = false;


    public static final String K_VIRTUALIZER = "virtualizer";
    public static final int V_VIRTUALIZER = 500;//增强

    public static final String K_BASSBOOST = "bass_boost";
    public static final int V_BASSBOOST = 500;//震动、碰振

    public static final String K_IS_CUSTOM = "is_custom";
    public static final boolean V_IS_CUSTOM = false;

    /**
     * This key has no matching default constant in this class.
     */
    public static final String K_VAL = "vol";

    public static final int V_BAR = 0;

    public static final String K_IS_EQ_ENABLE = "is_eq_enable";
    public static final boolean V_IS_EQ_ENABLE = true;

    public static final String K_IS_isLight = "is_light";
    public static final boolean V_IS_isLight = true;

    public static final String K_IS_NOTIFY = "is_notify";
    public static final boolean V_IS_NOTIFY = true;

    public static final String K_IS_EQ_ENABLE2 = "is_eq_enable2";
    public static final boolean V_IS_EQ_ENABLE2 = true;

    public static final String K_IS_VIBRATION = "is_vibration";
    public static final boolean V_IS_VIBRATION = true;

    /**
     * The five band keys have no paired default constant of their own here.
     */
    public static final String K_BAR60 = "bar60";
    public static final String K_BAR230 = "bar230";
    public static final String K_BAR910 = "bar910";
    public static final String K_BAR14K = "bar14k";
    public static final String K_BAR36H = "bar36h";

}
