// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by a registry).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    /**
     * Always false here; the real one is true for SERVICE_MISSING.
     */
    public boolean isUserRecoverableError() { return false; }
}
