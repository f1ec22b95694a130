package com.daldalor.android.auto;

import android.graphics.Bitmap;

/**
 * A playable stream as shown by the car: its id, the texts of the session's metadata and a cover.
 */
public class CardiAutoMedia {
    private String streamId;
    private String title;
    private String artist;
    private String album;
    private Bitmap cover;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }
}
