/*
 * Holds one entry of an app list: a display name, an int icon id and a package name, all set by
 * the package-private constructor and readable or replaceable through plain getters and setters,
 * with no checks on any value.
 */
package com.bellera.dpkat2020;

public class songs_ads {
    private String app_name;
    private int app_icon_id;
    private String app_packageName;

    songs_ads(String app_name, int app_icon_id, String app_packageName) {
        this.app_name = app_name;
        this.app_icon_id = app_icon_id;
        this.app_packageName = app_packageName;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setApp_icon_id(int app_icon_id) {
        this.app_icon_id = app_icon_id;
    }

    public void setApp_packageName(String app_packageName) {
        this.app_packageName = app_packageName;
    }

    public String getApp_name() {
        return app_name;
    }

    public int getApp_icon_id() {
        return app_icon_id;
    }

    public String getApp_packageName() {
        return app_packageName;
    }
}
