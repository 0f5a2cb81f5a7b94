/*
 * Value holder for one media file of a saved post. It is stored through Gson inside
 * DatabaseHelper's items column and is read by PostMediaPagerAdapter to pick a file to show and to
 * match its post. equals and hashCode cover all six fields, so two items are equal only when the
 * id, url, all three paths and the video flag agree.
 */
package app.model2;

import java.util.Objects;

/**
 * One photo or video of a saved Instagram post (a DownloadItem). It travels inside the post's
 * JSON, so it holds plain fields only.
 * <ul>
 * <li>id: the id of the post it belongs to, which is that post's path (the posts table key);</li>
 * <li>url: where the media was fetched from;</li>
 * <li>path: the saved file (the image, or for a video the video file);</li>
 * <li>videoPath: the saved video file (null for a photo);</li>
 * <li>thumbnailPath: the file its preview is drawn from (the saved file itself).</li>
 * </ul>
 */
public class MediaItem {
    /**
     * The fields are public, so Gson and callers can set them directly; the setters change the
     * same fields.
     */
    public String id;
    public String url;
    public String path;
    public String videoPath;
    public String thumbnailPath;
    public boolean video;

    /**
     * Leaves every string null and video false until the fields are filled, for example by Gson.
     */
    public MediaItem() {
    }

    public MediaItem(String id, String url, String path, String videoPath, String thumbnailPath, boolean video) {
        this.id = id;
        this.url = url;
        this.path = path;
        this.videoPath = videoPath;
        this.thumbnailPath = thumbnailPath;
        this.video = video;
    }

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public String getPath() {
        return this.path;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public boolean isVideo() {
        return this.video;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) o;
        // Objects.equals treats two nulls as equal, so two photos that both have a null videoPath
        // can still be equal.
        return video == other.video && Objects.equals(id, other.id) && Objects.equals(url, other.url)
                && Objects.equals(path, other.path) && Objects.equals(videoPath, other.videoPath)
                && Objects.equals(thumbnailPath, other.thumbnailPath);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always give the same
        // hash.
        return Objects.hash(id, url, path, videoPath, thumbnailPath, video);
    }
}
