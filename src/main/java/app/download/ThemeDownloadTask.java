package app.download;

import android.content.Context;

import com.lormeza.neon.photo.editor.model.DripTheme;

/**
 * Same task as com.downloads.ThemeDownloadTask: constructing it starts the download.
 */
public class ThemeDownloadTask extends com.downloads.ThemeDownloadTask {

    public ThemeDownloadTask(DripTheme theme, Context context) {
        super(theme, context);
    }
}
