/*
 * A stand-in for the outside ad service the app shows its ads through, written here from the
 * callers (activities.BaseActivity.showAd). The real service comes from an outside SDK that no
 * registry here serves. This stand-in shows nothing.
 */
package ads;

import android.app.Activity;

public class AdService {

    /**
     * Where the real service would show an ad over the activity; the stand-in shows nothing.
     */
    public static void show(Activity activity) {
    }
}
