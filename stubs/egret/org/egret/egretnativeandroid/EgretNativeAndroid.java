// STAND-IN for the Egret native player (the engine that runs the H5 game page; no registry serves
// it). It has the members the app calls and renders nothing: initialize only keeps the page URL and
// the root layout stays empty. The page's side is callFromPage (call a registered interface as the
// page would) and sentToPage (what the app sent to each page callback).
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** Player settings; the stand-in keeps them and acts on none. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public final Config config = new Config();

    private static EgretNativeAndroid last;

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final Map<String, List<String>> sent = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private String gameUrl;
    private boolean running;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        last = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootFrameLayout = new FrameLayout(activity);
        running = true;
        Log.i("EgretStandIn", "game page " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The app calls a function of the page. */
    public void callExternalInterface(String name, String message) {
        List<String> messages = sent.get(name);
        if (messages == null) {
            messages = new ArrayList<>();
            sent.put(name, messages);
        }
        messages.add(message);
        System.out.println("[page] " + name + " <- " + message);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    /** Ends the game, as the player does, by finishing the activity. */
    public void exitGame() {
        running = false;
        activity.finish();
    }

    // ---- the page's side ----

    /** The player that was made last, as the page sees it. */
    public static EgretNativeAndroid last() {
        return last;
    }

    /** The page calls a function that the app registered. */
    public void callFromPage(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            throw new IllegalStateException("no interface " + name);
        }
        callback.callback(message);
    }

    /** What the app sent to a page function, oldest first. */
    public List<String> sentToPage(String name) {
        List<String> messages = sent.get(name);
        return messages == null ? new ArrayList<String>() : messages;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isRunning() {
        return running;
    }
}
