/*
 * Lists the device's music by querying MediaStore's external audio table for rows with is_music=1.
 * Each row becomes a Song, read by column position.
 */
package com.ixbelor.muzikevreni.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's music from MediaStore.
 */
public class SongLoader {

    /**
     * Every audio row marked as music; an empty list when the query gives no cursor.
     */
    public static List<Song> getAllSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        // The loop below reads columns by index, so this order must hold: 0 _ID, 1 TITLE, 2 TRACK,
        // 3 DURATION, 4 ALBUM_ID, 5 ALBUM, 6 ARTIST_ID, 7 ARTIST.
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);
        // A null cursor means the query could not run, and the caller gets an empty list rather
        // than an error.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getString(7)));
        }
        // The cursor is closed only after every row has been copied into a Song.
        cursor.close();
        return songs;
    }
}
