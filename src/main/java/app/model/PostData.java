/*
 * Data holder for a post's id, caption, thumbnail, path and url; the fields are public and also
 * have accessors, and the class has no other logic.
 */
package app.model;

public class PostData {
    public String id;
    public String caption;
    public String thumbnail;
    public String path;
    public String url;

    /**
     * Leaves every field null until a setter or a direct assignment fills it.
     */
    public PostData() {
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getCaption() {
        return caption;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setThumbnail(String thumbnail) {
        
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setId(String id){
        this.id = id;
    }
}
