// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). The library captures the audio
// session and feeds the renderer; with no renderer to feed, this one captures nothing.
package net.coocent.tool.visualizer;

import android.app.Application;

public class FxVisualizer {

    public FxVisualizer(Application application, Visualizer visualizer, int audioSessionId) {
    }

    public void start() {
    }

    public void destroy() {
    }
}
