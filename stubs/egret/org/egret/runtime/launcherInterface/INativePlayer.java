// STAND-IN for the Egret native player's interface (the host engine, which no registry serves):
// only the nested callback type that the app registers with the player.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A function that the game page can call by name, with one string message. */
    interface INativeInterface {
        void callback(String message);
    }
}
