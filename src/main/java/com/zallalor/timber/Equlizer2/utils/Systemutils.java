/*
 * Keeps process-wide static state for the equalizer screens: screen metrics, the theme list with
 * the current theme, and the preset list with the selected preset position. init must run first,
 * because it fills the metrics and then builds the theme before loading the presets from EqDbutil.
 * destory empties and nulls both lists and the current theme, so they stay null until init runs
 * again. The remaining helpers tint drawables, pick a contrasting text color, make the status bar
 * translucent, and convert bitmaps to and from Base64 strings.
 */
package com.zallalor.timber.Equlizer2.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.appthemeengine.util.Util;
import com.zallalor.timber.Equlizer2.db.EqDbutil;
import com.zallalor.timber.Equlizer2.entity.EqualizerEntity;
import com.zallalor.timber.Equlizer2.entity.Theme;
import com.zallalor.timber.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Systemutils {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;

    public static List<Theme> themesList;//主题的
    public static Theme mCurrentTheme;
    public static int mCurThemePosition = 0;

    public static List<EqualizerEntity> equalizerLists;
    public static int mCurEqposition = 0;//默认
    /**
     * Holds ten preset selector drawables.
     */
    public static int EQImages[] = new int[]{
            R.drawable.eq_preselection_02_selector, R.drawable.eq_preselection_03_selector, R.drawable.eq_preselection_04_selector,
            R.drawable.eq_preselection_05_selector, R.drawable.eq_preselection_06_selector, R.drawable.eq_preselection_07_selector,
            R.drawable.eq_preselection_08_selector, R.drawable.eq_preselection_09_selector, R.drawable.eq_preselection_10_selector,
            R.drawable.eq_preselection_11_selector,
    };

    /**
     * Truncates toward zero; for example, at a density of 1.5, 10 dp gives 15 px and 3 dp gives 4
     * px. It returns 0 until init has set SCREEN_DENSITY.
     */
    public static int dptopx(int dp) {
        return (int) (dp * SCREEN_DENSITY);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Callers must use the returned wrapped drawable, since the tint is set on the wrapper.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    //监测白和非白值
    public static ColorStateList getcolor(int color) {
        // Picks black over light colors and white over dark ones, giving a contrasting foreground.
        if (Util.isColorLight(color)) {
            return ColorStateList.valueOf(Color.BLACK);
        } else {
            return ColorStateList.valueOf(Color.WHITE);
        }
    }

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_DENSITY = dm.density;
        // The theme position is read before initTheme because initTheme indexes themesList with
        // it.
        mCurThemePosition = CacheUtils.getInt(context, PreferenceKeys.K_SYSTEM_THEME, PreferenceKeys.V_SYSTEM_THEME);
        initTheme();
        initEqualizerVal(context);
    }

    public static void initEqualizerVal(Context context) {
        //获取存储的状态
        SharedPreferences mPrefs = context.getSharedPreferences(
                "setting_preference", Context.MODE_PRIVATE);
        mCurEqposition = mPrefs.getInt(PreferenceKeys.K_EQ_POSITION, PreferenceKeys.V_EQ_POSITION);
        queryVal(context);
        // Clamps after the query so the position fits the loaded list; for example, a stored 12
        // with 10 presets becomes 0.
        mCurEqposition = mCurEqposition < equalizerLists.size() ? mCurEqposition : 0;
    }

    public static void queryVal(Context context) {
        EqDbutil dbutil = new EqDbutil(context);
        // Replaces the whole list with a fresh query each time.
        equalizerLists = dbutil.query();
    }

    //只初始化一个主题
    private static void initTheme() {
        // Only one theme is added, so mCurThemePosition must be 0 when the get below runs.
        themesList = new ArrayList<Theme>();//bar ， swich  ， 主体背景  ，arc背景  ，progressbar 背景
        Theme t = new Theme();
        t.setEqSeekBarBg(R.drawable.eq3_speed_progress01_on);
        t.setSeekPointBg(R.drawable.eq3_button02);
        t.setArcProgressView(R.drawable.eq2_button03_point);
        t.setArcPoint(R.drawable.eq2_button03);
        t.setArcPercentBg(R.drawable.eq2_button03_point_default);
        themesList.add(t);

        mCurrentTheme = themesList.get(mCurThemePosition);
    }

    //沉浸式
    public static void initSystemBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
    }

    public static Bitmap drawableToBitamp(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
        win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Screen metrics are left as they are, so dptopx keeps working after this call.
     */
    public static void destory() {
        mCurrentTheme = null;
        if(themesList!=null)
        {
            themesList.clear();
        }
        themesList = null;
        if(equalizerLists!=null){
            equalizerLists.clear();
        }
        equalizerLists = null;
    }

    /**
     * 把bitmap转为base64码
     *
     * @param bitmap
     * @return
     */

    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap yields a null result.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG has no alpha channel, so any transparency is lost in the encoded string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // close, and the second close in finally is harmless.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64串转为bitmap
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {

        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decodeByte = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);//base64转bitmap
        return bitmap;
    }
}
