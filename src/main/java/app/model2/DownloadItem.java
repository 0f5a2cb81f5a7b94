package app.model2;

import java.util.ArrayList;

public class DownloadItem {

    /**
     * Starts empty, but setItems can swap in another list, including null.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();
    public String path;
    public String thumbnail;
    public String title;
    public String url;

    /**
     * Returns the live list, not a copy, so caller changes affect this item.
     */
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

    public void setItems(ArrayList<MediaItem> arrayList) {
        this.items = arrayList;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setThumbnail(String str) {
        this.thumbnail = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }
}
