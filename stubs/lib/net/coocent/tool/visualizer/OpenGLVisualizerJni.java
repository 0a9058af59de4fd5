// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). A plain View filled with one colour
// per visualizer type instead of a rendered spectrum.
package net.coocent.tool.visualizer;

import android.content.Context;
import android.graphics.Color;

public class OpenGLVisualizerJni extends SimpleVisualizerJni {

    public OpenGLVisualizerJni(Context context, boolean flag, int type) {
        super(context);
        setBackgroundColor(Color.HSVToColor(new float[]{type * 60f, 0.6f, 0.5f}));
    }
}
