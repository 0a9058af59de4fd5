package com.zallalor.timber.widgets;

public class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "media.music.mp3.player.booster.equalizer3";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "chromeARMv5";
  public static final int VERSION_CODE = 21080001;
  public static final String VERSION_NAME = "1.8.0 ";
  public static final String FLAVOR_target = "chrome";
  public static final boolean tv = false;
  public static final String FLAVOR_abi = "ARMv5";
}
