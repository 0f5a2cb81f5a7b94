/*
 * A plain record of one picked image, with public fields that can be used directly or through
 * getters and setters that only read or write them and check nothing. The test builds one with
 * just the path set and adds it to the application's image list before it starts the editor.
 */
package com.lormeza.neon.photo.editor.model;

/**
 * One gallery image: its path, thumbnail path, album (bucket) name and how often it was added to
 * the selection.
 */
public class ImageData {
    public String imagePath;
    public String imageThumbnail;
    public String folderName;
    /**
     * Starts at 0 for a new record, and the setter takes any int.
     */
    public int imageCount = 0;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
