/*
 * Holds one audio track as an immutable record of ids, names, track number and duration, with a
 * no-argument form whose fields are all sentinels. It also has a static helper that turns a song
 * id into a MediaStore content URI string.
 */
package com.ixbelor.muzikevreni.loader;

import android.content.ContentUris;
import android.provider.MediaStore;

public class Song {
    public final long id;

    public final String title;

    public final int trackNumber;

    public final int duration;

    public final long albumId;

    public final String albumName;

    public final long artistId;

    public final String artistName;

    public Song(final long songId, final String songTitle, final int trackNumber, final int songDuration, final long albumId, final String albumName, final long artistId, final String artistName) {
        this.id = songId;
        this.title = songTitle;
        this.trackNumber = trackNumber;
        this.duration = songDuration;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    /**
     * The sentinels are -1 for every number and "" for every string, so no field is ever null.
     */
    public Song() {
        this.id = -1;
        this.title = "";
        this.trackNumber = -1;
        this.duration = -1;
        this.albumId = -1;
        this.albumName = "";
        this.artistId = -1;
        this.artistName = "";
    }

    /**
     * An id of 42 gives the external audio content URI with "/42" appended. The int parameter is
     * widened to long for withAppendedId.
     */
    public static String getContentPath(int songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId).toString();
    }
}
