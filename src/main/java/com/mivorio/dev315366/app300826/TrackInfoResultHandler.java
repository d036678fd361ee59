/*
 * Receives a lookup result for an item, removes dialog 3, clears the task, fills Radio42048's
 * track-info fields and shows dialog 2.
 */
package com.mivorio.dev315366.app300826;

final class TrackInfoResultHandler implements TrackInfoListener
{
   TrackInfoResultHandler(Radio42048 owner, AudioItem track) {
      radio = owner;
      item = track;
   }

   final Radio42048 radio;
   final AudioItem item;

   @Override
   public void onTrackInfo(TrackInfo info) {
      radio.removeDialog(3);
      radio.clearTrackInfoTask();
      radio.trackInfoTitle = item.getTitle();
      // A null result falls back to empty artist, album and year, the same as the fallback task.
      if (info != null) {
         radio.trackInfoArtist = info.getArtist();
         radio.trackInfoAlbum = info.getAlbum();
         radio.trackInfoYear = info.getYear();
      }
      else {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.showingTrackInfo = true;
      // Unlike the fallback task, the scroll reset comes after the fields are filled, still before
      // showDialog.
      radio.resetTrackInfoScroll();
      radio.showDialog(2);
   }
}
