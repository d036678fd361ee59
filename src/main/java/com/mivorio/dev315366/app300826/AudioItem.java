package com.mivorio.dev315366.app300826;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist: a live stream, a playlist link, a remote file or an asset.
 */
public final class AudioItem implements Parcelable
{
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
    {
        public AudioItem createFromParcel(Parcel in)
        {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size)
        {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /**
     * Returns true if both items are there and have the same uri and title.
     */
    public static boolean isSame(AudioItem a, AudioItem b)
    {
        return a != null && b != null && a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    public String getUri()
    {
        return uri;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public TrackType getType()
    {
        return type;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getYear()
    {
        return year;
    }

    /**
     * Returns true if the item is a file in the app's assets.
     */
    public boolean isAsset()
    {
        return type == TrackType.ASSET;
    }

    /**
     * Returns true if the item is a file on the web that the audio cache can download.
     */
    public boolean isDownloadable()
    {
        return type == TrackType.REMOTE_FILE;
    }

    /**
     * Returns true if the item's uri is a web address worth sharing (it is not an asset).
     */
    public boolean shouldShareUri()
    {
        return type != TrackType.ASSET;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }
}
