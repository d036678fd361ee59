/*
 * Plays one playlist at a time on a single MediaPlayer, driven by intents through onStartCommand
 * or by a screen bound through ServiceBinder. play builds a fresh player for each track, prepares
 * it asynchronously and starts it in onPrepared; onCompletion asks the playlist where to go next,
 * and onError stops everything. Each state change goes through setState, which copies the state
 * onto the playlist and broadcasts it with the player type, while titles go out through
 * setNowPlayingText. Live streams also start an IcyMetadataTask whose result replaces the
 * now-playing text.
 */
package com.mivorio.dev315366.app300826;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of the playlist a screen hands it, and broadcasts what it does to the screens.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, IcyMetadataListener {

    /**
     * Null before the first play and after release; each call on it is guarded by the state being
     * Preparing, Playing or Paused, which only hold while a player exists.
     */
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    /**
     * Starts Stopped and is changed only by setState, so every change is also broadcast.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    /**
     * One-shot flag consumed by refreshPlaylist.
     */
    private boolean autoPlay;
    /**
     * Sent with every STATE_CHANGED broadcast; taken from the last bind or play intent, and a
     * missing extra keeps the current value.
     */
    private int playerType;
    /**
     * Kept so release can cancel a metadata read still running; cleared when the read reports
     * back.
     */
    private IcyMetadataTask metadataTask;

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", playerType);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Resumes only when the paused track has the same uri and title as the intent's item, so a
        // request for another track does nothing.
        if(action.equals("com.mivorio.dev315366.app300826.audio.action.PLAY_IF_PAUSED")) {
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev315366.app300826.extra.AUDIO_ITEM");
            if(state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
                resume();
            }
        } else if(action.equals(getPlayAction())) {
            // The player type is read before play so that the Preparing broadcast already carries
            // it.
            playerType = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", playerType);
            // The index defaults to 0; play returns without any change when the playlist gives no
            // item for it.
            play(intent.getIntExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", 0));
        } else if(action.equals(getPauseAction())) {
            // A pause in Preparing or Stopped is ignored, since only a started player can be
            // paused.
            if(state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if(action.equals(getStopAction())) {
            stop();
        } else if(action.equals(getNextAction())) {
            // MANUAL lets the playlist tell a skip from a track end; play runs only when the
            // playlist reports that it moved.
            if(playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex());
            }
        } else if(action.equals(getPreviousAction())) {
            if(playlist != null && playlist.moveToPrevious()) {
                play(playlist.getCurrentIndex());
            }
        }
        // The system does not recreate the service after killing it, so onStartCommand is only
        // called with a caller's intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releases the player and metadata task, and broadcasts Stopped if playback was active.
        stop();
    }

    /**
     * onStartCommand matches incoming actions against these values, so senders must use the same
     * strings.
     */
    public String getPlayAction() {
        return "com.mivorio.dev315366.app300826.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev315366.app300826.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev315366.app300826.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev315366.app300826.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev315366.app300826.audio.action.PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Only stores the reference; refreshPlaylist must follow to push the state onto it and honour
     * autoPlay.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist it was handed: records the player's state on it, and starts its
     * current track if an automatic start is pending.
     */
    public void refreshPlaylist() {
        if(playlist != null) {
            playlist.setPlayerState(state);
            // Starting only from Stopped keeps a pending auto start from replacing a track that is
            // already playing or preparing; the flag is cleared so the start happens once.
            if(autoPlay && state == PlaybackState.Stopped) {
                autoPlay = false;
                play(playlist.getCurrentIndex());
            }
        }
    }

    /**
     * Sets whether the service starts the playlist's current track when it next takes up a playlist.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Rewinds the current track.
     */
    public void resetPosition() {
        // The seek needs a started or paused player, but POSITION_CHANGED with 0 is sent in every
        // state, so listeners see position 0 either way.
        if(state == PlaybackState.Playing || state == PlaybackState.Paused) {
            player.seekTo(0);
        }
        Intent intent = new Intent("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
        intent.putExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
        sendBroadcast(intent);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * Returns the position in the current track, in milliseconds.
     */
    public int getPosition() {
        // Outside Playing and Paused the player may be null or not yet prepared, so 0 is reported.
        return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : 0;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * Returns true if the current track is played from the network.
     */
    public boolean isStreaming() {
        // Every type but ASSET counts as streaming.
        return currentItem != null && !currentItem.isAsset();
    }

    /**
     * Falls back to OFF with no playlist; setRepeatMode then does nothing.
     */
    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if(playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /**
     * Plays the playlist's track at index; resumes it if it is the paused one.
     */
    private void play(int index) {
        AudioItem item = playlist != null ? playlist.getItem(index) : null;
        if(item == null) {
            return;
        }
        // This compares references, unlike isSame in PLAY_IF_PAUSED, so resuming here needs the
        // very object the playlist handed out before.
        if(state == PlaybackState.Paused && item == currentItem) {
            resume();
            return;
        }
        // The old player and metadata task are released before a new player is built, so only one
        // MediaPlayer exists at a time.
        release();
        playlist.setCurrentIndex(index);
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if(item.isAsset()) {
                String folder = playlist.getFolder();
                // Asset uris are relative to the playlist's folder: folder "music" and uri "a.mp3"
                // open "music/a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                try {
                    // Offset and length pick the file inside the packed assets; the player does
                    // not need the descriptor once this call returns, so it is closed in finally.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(item.getUri());
            }
        } catch(IOException e) {
            // A source that cannot be opened goes through onError with an IO code, which stops
            // playback and broadcasts a message naming the track.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        // Preparation runs in the background; the state stays Preparing until onPrepared starts
        // the track.
        player.prepareAsync();
        setNowPlayingText(item.getTitle());
        sendBroadcast(new Intent("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED"));
        setState(PlaybackState.Preparing);
        if(item.getType().isLiveStream()) {
            // The stream uri and 10000 go to the metadata task; its result arrives in
            // onMetadataReceived.
            metadataTask = new IcyMetadataTask(this, 10000);
            metadataTask.execute(new String[] {item.getUri()});
        }
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
    }

    private void release() {
        if(metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if(player != null) {
            player.release();
            player = null;
        }
    }

    private void stop() {
        release();
        currentItem = null;
        nowPlayingText = "";
        // Stopped is broadcast only on a real change, so a second stop, such as onDestroy after
        // STOP, sends nothing.
        if(state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if(playlist != null) {
            // The playlist gets every new state, as refreshPlaylist gives it the current one.
            playlist.setPlayerState(newState);
        }
        Intent intent = new Intent("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
        intent.putExtra("com.mivorio.dev315366.app300826.extra.STATE", newState.name());
        intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = new Intent("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT", text);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        resume();
    }

    /**
     * Moves on when a track ends: the playlist's repeat mode and play order say where to.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // TRACK_ENDED lets the playlist apply repeat mode and play order; when it does not move,
        // playback stops and currentItem is cleared.
        if(playlist != null && playlist.moveToNext(AdvanceReason.TRACK_ENDED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The title is read before stop clears currentItem; with no current item the message gets
        // an empty title.
        String title = currentItem != null ? currentItem.getTitle() : "";
        stop();
        Intent intent = new Intent("com.mivorio.dev315366.app300826.broadcast.ERROR");
        intent.putExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE", getString(R.string.player_error, title));
        sendBroadcast(intent);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * The live stream's title has arrived: it is the now-playing text.
     */
    @Override
    public void onMetadataReceived(String streamTitle, String stationName) {
        // The task has finished, so release has nothing left to cancel; an empty stream title
        // keeps the item's own title shown, and the station name is not used.
        metadataTask = null;
        if(streamTitle.length() > 0) {
            setNowPlayingText(streamTitle);
        }
    }
}
