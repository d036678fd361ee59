package com.mivorio.dev315366.app300826;

/**
 * Receives stream metadata for one AudioItem, fills the track info fields of Radio42051 and opens
 * dialog 2. It first removes dialog 3 and drops the pending task. With usable metadata the title
 * gains the song title and a status block of listener counts and bitrate. Otherwise only the
 * item's title and description are used.
 */
final class MetadataCallbackTwo implements MetadataListener {
	final Radio42051 radio;
	final AudioItem item;

	MetadataCallbackTwo(Radio42051 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadata(StreamMetadata metadata)
	{
		String separator;

        StringBuilder sb;

		radio.removeDialog(3);

		Radio42051.clearTrackInfoTask(radio);
		// StreamMetadata.empty() is compared by reference, so only that exact object takes the
		// fallback branch.
		if((metadata != null) && (metadata != StreamMetadata.empty())) {
			separator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				// Example: title "Station" with song "Song" becomes "Station", a blank line, then
				// "Song".
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			sb = new StringBuilder();
			// Any nonzero stream status counts as online.
			if(metadata.getStreamStatus() != 0) {
				sb.append(radio.getString(R.string.metadata_status_online));
			} else {
				sb.append(radio.getString(R.string.metadata_status_offline));
			}
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			sb.append(separator);
			sb.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked in both branches, since nothing here supplies them.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
        radio.showingTrackInfo = true;
		Radio42051.resetTrackInfoScroll(radio);
		radio.showDialog(2);
	}
}
