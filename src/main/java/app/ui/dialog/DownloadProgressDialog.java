package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

import java.util.Objects;

public class DownloadProgressDialog extends Dialog {

    public ProgressBar progressBar;
    public TextView messageView;

    public DownloadProgressDialog(Context context) {
        super(context);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView, or the window
        // throws.
        requestWindowFeature(1);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_instagram_download_progress);
        progressBar = (ProgressBar) findViewById(R.id.pgBar);
        messageView = (TextView) findViewById(R.id.tvMessage);
        // Back and outside taps are ignored, so whoever shows it must dismiss it.
        setCancelable(false);
    }

    public DownloadProgressDialog setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

    public DownloadProgressDialog setProgress(int i) {
        this.progressBar.setProgress(i);
        return this;
    }
}
