// Stand-in for the Egret native runtime, the engine that runs the game's script (not part of this
// project, so not rebuilt). It keeps the external interfaces the app sets, so that the game's side
// (a run or a test) can call one by name with call(name, message), and it keeps and prints each
// callExternalInterface(name, value), so that what the app sent to the game can be read.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sent = new ArrayList<>();
    private FrameLayout rootLayout;
    private String url;
    private boolean running;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        running = true;
        System.out.println("game: initialize " + url);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return running;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** The game's side: calls the interface the app set under this name. */
    public void call(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            throw new IllegalArgumentException("no external interface " + name);
        }
        nativeInterface.callback(message);
    }

    public void callExternalInterface(String name, String value) {
        synchronized (sent) {
            sent.add(new String[] {name, value});
        }
        System.out.println("app -> game: " + name + " " + value);
    }

    /** The last value the app sent to the game under this name, or null. */
    public String lastSent(String name) {
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i)[0].equals(name)) {
                    return sent.get(i)[1];
                }
            }
        }
        return null;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
        }
        return rootLayout;
    }

    public void exitGame() {
        running = false;
    }
}
