/*
 * Plain holder for one frame or background entry. CategoryStorage.parseItems fills it from the
 * cached server JSON and also sets its local path. Each field is set only through its setter and
 * read back unchanged.
 */
package app.model;

/**
 * One frame or background image of a category, as cached from the server list
 * (Child_Frame_Category_Id, FrameCategory_Id, Status, Img_name, thumbnail_img, Img_full_url,
 * IsHorizontal), plus where its downloaded file lives and whether that file exists.
 */
public class BgItem {

    /**
     * Parsed with optInt, so it is 0 when the key is missing.
     */
    private int childFrameCategoryId;
    /**
     * Kept as text here, while parseFrameCategories reads the same JSON key as an int.
     */
    private String frameCategoryId;
    private String status;
    private String fileName;
    private String thumbnailUrl;
    private String url;
    /**
     * The raw string from the JSON; nothing here turns it into a boolean.
     */
    private String isHorizontal;
    private String localPath;
    /**
     * parseItems never sets this, so it stays false until some caller sets it.
     */
    private boolean downloaded;

    public BgItem() {
    }

    public int getChildFrameCategoryId() {
        return childFrameCategoryId;
    }

    public void setChildFrameCategoryId(int childFrameCategoryId) {
        this.childFrameCategoryId = childFrameCategoryId;
    }

    public String getFrameCategoryId() {
        return frameCategoryId;
    }

    public void setFrameCategoryId(String frameCategoryId) {
        this.frameCategoryId = frameCategoryId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Img_name: the name the downloaded file gets (with ".png" added). */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** thumbnail_img */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** Img_full_url: the full-size image that is downloaded. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsHorizontal() {
        return isHorizontal;
    }

    public void setIsHorizontal(String isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    /** Path of the downloaded file (storage dir + "/" + fileName + ".png"). */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
