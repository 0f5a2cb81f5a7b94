/*
 * Carries one theme's id, name, thumbnail, bundle and unzip paths, status, offline flag, and two
 * further paths, mThumbPipPath and finalPth. Fields are public, and the accessors only copy values
 * in and out without checks.
 */
package com.lormeza.neon.photo.editor.model;

public class Theme {
    public int themeID;
    public String themeName;
    public String themeThumbnail;
    /**
     * setThemeBundle is a field name here; getThemeBundle and the setThemeBundle method both
     * access it.
     */
    public String setThemeBundle,unZipPath;
    public String themeStatus;
    public boolean isAvailableOffline;
    /**
     * mThumbPipPath has a setter but no getter in this class, so it can only be read through the
     * public field.
     */
    public String mThumbPipPath;
    /**
     * finalPth is written by setFinalPth and read by getFinalPth, with no check on the path value.
     */
    public String finalPth;

    public String getFinalPth() {
        return finalPth;
    }

    public void setFinalPth(String path) {
        this.finalPth = path;
    }

    public void setmThumbPipPath(String path) {
        this.mThumbPipPath = path;
    }

    public boolean isAvailableOffline() {
        return isAvailableOffline;
    }

    public void setAvailableOffline(boolean availableOffline) {
        isAvailableOffline = availableOffline;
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
     * getThemeName and getthemeName both read themeName, and both setters write it.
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
