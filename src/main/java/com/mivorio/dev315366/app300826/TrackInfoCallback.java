/*
 * Takes the result of a track-info lookup for one item. It removes dialog 3, clears the pending
 * task and copies title, artist, album, year and description into the Radio42051 activity's
 * fields. Then it shows dialog 2.
 */
package com.mivorio.dev315366.app300826;

final class TrackInfoCallback implements TrackInfoListener {

    final Radio42051 mActivity;
    final AudioItem mItem;

    TrackInfoCallback(Radio42051 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        mActivity.removeDialog(3);
        Radio42051.clearTrackInfoTask(mActivity);

        mActivity.trackInfoTitle = mItem.getTitle();
        // A null result sets artist, album and year to empty strings instead of null. The stream
        // status text is always blank on this path.
        if (trackInfo != null) {
            mActivity.trackInfoArtist = trackInfo.getArtist();
            mActivity.trackInfoAlbum = trackInfo.getAlbum();
            mActivity.trackInfoYear = trackInfo.getYear();
        } else {
            mActivity.trackInfoArtist = "";
            mActivity.trackInfoAlbum = "";
            mActivity.trackInfoYear = "";
        }
        mActivity.trackInfoShoutcast = "";
        mActivity.trackInfoDescription = mItem.getDescription();

        // The flag is set and the scroll reset before the dialog is shown.
        mActivity.showingTrackInfo = true;
        Radio42051.resetTrackInfoScroll(mActivity);
        mActivity.showDialog(2);
    }
}
