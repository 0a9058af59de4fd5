// Stand-in for the net.coocent.tool.visualizer spectrum renderer library, which no registry serves;
// written here from its callers (fragments/EqualizerFragment). The library sets up its main-thread
// handler here; this stand-in posts nothing, so there is nothing to set up.
package net.coocent.tool.visualizer.util;

public class MainHandler {

    public static void initialize() {
    }
}
