// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). Implementations are Views.
package net.coocent.tool.visualizer;

import android.app.Application;

public interface Visualizer {
    int requiredOrientation();

    boolean requiresHiddenControls();

    void onActivityResume();

    void load(Application application);

    void release();

    void cancelLoading();
}
