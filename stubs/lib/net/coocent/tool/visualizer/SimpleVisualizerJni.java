// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). A plain View that draws nothing.
package net.coocent.tool.visualizer;

import android.app.Application;
import android.content.Context;
import android.view.View;

public class SimpleVisualizerJni extends View implements Visualizer {

    public SimpleVisualizerJni(Context context) {
        super(context);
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
