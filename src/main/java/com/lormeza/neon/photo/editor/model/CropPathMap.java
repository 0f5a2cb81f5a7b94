/*
 * Holds a crop path and a selection path as public string fields, which the getters and setters
 * read and write; both start null.
 */
package com.lormeza.neon.photo.editor.model;

public class CropPathMap {

    public String CropPath;
    public String SelectionPath;

    public CropPathMap() {
    }

    public String getCropPath() {
        return CropPath;
    }

    public String getSelectionPath() {
        return SelectionPath;
    }

    public void setCropPath(String CropPath) {
        this.CropPath = CropPath;
    }

    public void setSelectionPath(String SelectionPath) {
        this.SelectionPath = SelectionPath;
    }
}
