/*
 * Fills the Radio42052 activity's track-info fields from stream metadata for one item, then shows
 * dialog 2. It first removes dialog 3 and clears the pending task. It then builds a title and a
 * multi-line status block from the metadata, or uses only the item's title when no metadata came
 * back. Artist, album and year are always blanked, and the description always comes from the item.
 */
package com.mivorio.dev315366.app300826;

final class MetadataCallback implements MetadataListener {

    final Radio42052 mActivity;
    final AudioItem mItem;

    MetadataCallback(Radio42052 activity, AudioItem item) {
        mActivity = activity;
        mItem = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        mActivity.removeDialog(3);
        Radio42052.clearTrackInfoTask(mActivity);

        // A null result and the shared empty() instance, compared by reference, are handled the
        // same way: the title comes from the item and the status text is blank.
        if (metadata != null
                && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");

            // With item title "Jazz FM" and song "Blue", the result is "Jazz FM", a blank line,
            // then "Blue". An empty song title leaves only the item title.
            if (metadata.getSongTitle().length() > 0) {
                mActivity.trackInfoTitle = mItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                mActivity.trackInfoTitle = mItem.getTitle();
            }
            // Any non-zero stream status counts as online. The five lines are joined with the
            // platform line separator and no separator follows the last one.
            mActivity.trackInfoShoutcast = (metadata.getStreamStatus() != 0
                    ? mActivity.getString(R.string.metadata_status_online)
                    : mActivity.getString(R.string.metadata_status_offline)) + newline +
                    mActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
                    mActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
                    mActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
                    mActivity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            mActivity.trackInfoTitle = mItem.getTitle();
            mActivity.trackInfoShoutcast = "";
        }
        mActivity.trackInfoArtist = "";
        mActivity.trackInfoAlbum = "";
        mActivity.trackInfoYear = "";
        mActivity.trackInfoDescription = mItem.getDescription();

        // The flag is set before showDialog so it is already true when the dialog appears; the
        // dismiss and cancel listeners set it back to false.
        mActivity.showingTrackInfo = true;
        Radio42052.resetTrackInfoScroll(mActivity);
        mActivity.showDialog(2);
    }
}
