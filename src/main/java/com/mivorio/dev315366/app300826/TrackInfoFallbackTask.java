/*
 * Shows dialog 2 without looked-up details. It first removes dialog 3, clears the task and resets
 * scroll. It then takes the title and description from the item, leaves artist, album, year and
 * shoutcast empty, and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app300826;

final class TrackInfoFallbackTask implements Runnable
{
   TrackInfoFallbackTask(Radio42048 owner, AudioItem track) {
      radio = owner;
      item = track;
   }

   final Radio42048 radio;
   final AudioItem item;

   @Override
   public void run() {
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      radio.resetTrackInfoScroll();
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.showingTrackInfo = true;
      radio.showDialog(2);
   }
}
