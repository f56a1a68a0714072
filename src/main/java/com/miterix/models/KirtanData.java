package com.miterix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of the getKirtan reply; song is the URL the player streams and the download fetches.
 */
public class KirtanData {

    @SerializedName("kirtan_play")
    @Expose
    private String kirtanPlay;

    @SerializedName("song_name")
    @Expose
    private String songName;

    @SerializedName("artist")
    @Expose
    private String artist;

    @SerializedName("song")
    @Expose
    private String song;

    public String getKirtanPlay() {
        return kirtanPlay;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }
}
