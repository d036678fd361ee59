/*
 * Reacts to a file deletion attempt. On success it resets the URI's cache entry and broadcasts the
 * deletion, and on failure it broadcasts an error naming the path.
 */
package com.mivorio.dev315366.app300826;

/**
 * Resets the cache entry of a deleted file and broadcasts the outcome.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    final void onDeleted(boolean deleted) {
        if(deleted) {
            // Clearing the completeness flag and setting READY happen before the broadcast is
            // sent.
            service.setComplete(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, service.getString(R.string.unable_to_delete_file, path));
        }
    }
}
