/*
 * Carries one drip theme's data: numeric id, name, thumbnail, zip file location, bundle and unzip
 * paths, status text, progress, two flags and mThumbPipPath. Every field is public, so callers can
 * bypass the accessors, which only copy values in and out without checks.
 */
package com.lormeza.neon.photo.editor.model;

public class DripTheme {
    public int themeID;
    public String themeName;
    /**
     * Thumbnail and zip file location are declared together; the zip location is reached through
     * getZipFileLocationDrip and setZipFileLocationDrip.
     */
    public String themeThumbnail,zipFileLocationDrip;
    /**
     * The field named setThemeBundle is a plain string, read by getThemeBundle and written by the
     * setThemeBundle method.
     */
    public String setThemeBundle,unZipPath;
    public String themeStatus;
    /**
     * Progress is stored as given; nothing here limits its range or ties it to isDownloading.
     */
    public int progress;
    public boolean isDownloading,isAvailableOffline;
    public String mThumbPipPath;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean isAvailableOffline() {
        return isAvailableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        isAvailableOffline = availableOffline;
    }


    public String getZipFileLocationDrip() {
        return zipFileLocationDrip;
    }

    public void setZipFileLocationDrip(String zipFileLocationDrip) {
        this.zipFileLocationDrip = zipFileLocationDrip;
    }

    public String getmThumbPipPath() {
        return mThumbPipPath;
    }

    public void setmThumbPipPath(String mThumbPipPath) {
        this.mThumbPipPath = mThumbPipPath;
    }

    public int getthemeID() {
        return themeID;
    }

    public String getUnZipPath() {
        return unZipPath;
    }

    public void setUnZipPath(String unZipPath) {
        this.unZipPath = unZipPath;
    }

    public void setthemeID(int themeID) {
        this.themeID = themeID;
    }

    public String getthemeName() {
        return themeName;
    }

    public void setthemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * Both getthemeName and getThemeName read the same themeName field, so a value set through
     * either setter is returned by both getters.
     */
    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getthemeThumbnail() {
        return themeThumbnail;
    }

    public void setthemeThumbnail(String themeThumbnail) {
        this.themeThumbnail = themeThumbnail;
    }

    public String getThemeBundle() {
        return setThemeBundle;
    }

    public void setThemeBundle(String setThemeBundle) {
        this.setThemeBundle = setThemeBundle;
    }

    public String getthemeStatus() {
        return themeStatus;
    }

    public void setthemeStatus(String themeStatus) {
        this.themeStatus = themeStatus;
    }
}
