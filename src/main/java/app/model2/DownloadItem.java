/*
 * Mutable holder for one download: its title, url, local path, thumbnail and list of MediaItem
 * entries. getItems returns the stored list itself, so a caller that changes it changes this
 * object's state, and setItems can replace the list with any reference, null included.
 */
package app.model2;

import java.util.ArrayList;

public class DownloadItem {

    public ArrayList<MediaItem> items = new ArrayList<>();
    public String path;
    public String thumbnail;
    public String title;
    public String url;

    public ArrayList<MediaItem> getItems() {
        return this.items;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getUrl() {
        return this.url;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
