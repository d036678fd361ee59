package com.mivorio.dev315366.app300826;

/**
 * Receives the ICY metadata read from a live stream: its StreamTitle and its icy-name; empty when not found.
 */
public interface IcyMetadataListener
{
    /**
     * Called from the task's onPostExecute, on the main thread.
     */
    void onMetadataReceived(String streamTitle, String stationName);
}
