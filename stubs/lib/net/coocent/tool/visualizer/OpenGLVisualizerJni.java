// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). A plain View filled with one colour
// per visualizer type instead of a rendered spectrum.
package net.coocent.tool.visualizer;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class OpenGLVisualizerJni extends View implements Visualizer {

    public OpenGLVisualizerJni(Context context, boolean flag, int type) {
        super(context);
        setBackgroundColor(Color.HSVToColor(new float[]{type * 60f, 0.6f, 0.5f}));
    }

    @Override
    public int requiredOrientation() {
        return 0;
    }

    @Override
    public boolean requiresHiddenControls() {
        return false;
    }

    @Override
    public int requiredDataType() {
        return 0;
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void load(Application application) {
    }

    @Override
    public void release() {
    }

    @Override
    public void cancelLoading() {
    }
}
