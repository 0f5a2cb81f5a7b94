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
    public String id;
    public String url;
    public String path;
    public String videoPath;
    public String thumbnailPath;
    public boolean video;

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

    public String getLocalPath() {
        return this.path;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public String getLocalVideoPath() {
        return this.videoPath;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public String getThumbPath() {
        return this.thumbnailPath;
    }

    public boolean isVideo() {
        return this.video;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setVideoPath(String str) {
        this.videoPath = str;
    }

    public void setThumbnailPath(String str) {
        this.thumbnailPath = str;
    }

    public void setVideo(boolean z) {
        this.video = z;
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
        return video == other.video && Objects.equals(id, other.id) && Objects.equals(url, other.url)
                && Objects.equals(path, other.path) && Objects.equals(videoPath, other.videoPath)
                && Objects.equals(thumbnailPath, other.thumbnailPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url, path, videoPath, thumbnailPath, video);
    }
}
