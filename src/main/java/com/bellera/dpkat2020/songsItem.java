/*
 * Holds one song list entry: a title, an int favourite-photo value and an int song id, all set by
 * the package-private constructor and replaceable through plain setters.
 */
package com.bellera.dpkat2020;

public class songsItem {
    private String Title;
    private int favPhoto;
    private int songID;

    songsItem(String title, int favPhoto,int songID) {
        Title = title;
        this.favPhoto = favPhoto;
        this.songID=songID;
    }

    public void setTitle(String title) {
        Title = title;
    }


    public void setFavPhoto(int favPhoto) {
        this.favPhoto = favPhoto;
    }

    public void setSongID(int songID) {
        this.songID = songID;
    }

    public String getTitle() {
        return Title;
    }

    public int getFavPhoto() {
        return favPhoto;
    }

    public int getSongID() {
        return songID;
    }
}
