/*
 * Shows dialog 2 for an item with only its title and description, after removing dialog 3,
 * clearing the pending task and resetting the scroll.
 */
package com.mivorio.dev315366.app300826;

final class TrackInfoUpdater implements Runnable {

    final Radio42051 mActivity;
    final AudioItem mItem;

    TrackInfoUpdater(Radio42051 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }

    @Override
    public final void run() {
        mActivity.removeDialog(3);
        Radio42051.clearTrackInfoTask(mActivity);
        Radio42051.resetTrackInfoScroll(mActivity);
        mActivity.trackInfoTitle = mItem.getTitle();
        // Artist, album, year and stream status are blanked so no values from an earlier lookup
        // remain in the dialog.
        mActivity.trackInfoArtist = "";
        mActivity.trackInfoAlbum = "";
        mActivity.trackInfoYear = "";
        mActivity.trackInfoShoutcast = "";
        mActivity.trackInfoDescription = mItem.getDescription();
        mActivity.showingTrackInfo = true;
        mActivity.showDialog(2);
    }
}
