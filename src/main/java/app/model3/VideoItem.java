/*
 * Describes one status video by its source path, and at construction derives where its saved copy
 * lives, in the Status Saver folder under external storage. Downloaded and marked are plain flags
 * that callers set. Nothing here checks the disk, so downloaded starts false even when the copy
 * exists.
 */
package app.model3;

import android.os.Environment;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

import java.io.File;

public class VideoItem {
    public boolean downloaded;
    public boolean marked;
    public String savedPath;
    public String sourcePath;

    public VideoItem(String sourcePath) {
        this.downloaded = false;
        this.sourcePath = sourcePath;
        // Keeps only the text after the last '/', e.g. /a/.Statuses/v1.mp4 gives .../Status
        // Saver/v1.mp4; a path with no '/' is used whole since lastIndexOf returns -1. Needs the
        // MyApplication instance to exist first.
        setSavedPath(Environment.getExternalStorageDirectory().toString() + File.separator + MyApplication.getInstance().getResources().getString(R.string.address_file) + File.separator + "Status Saver" + File.separator + sourcePath.substring(sourcePath.lastIndexOf("/") + 1));
    }

    public String getSavedPath() {
        return this.savedPath;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setSavedPath(String savedPath) {
        this.savedPath = savedPath;
    }
}
