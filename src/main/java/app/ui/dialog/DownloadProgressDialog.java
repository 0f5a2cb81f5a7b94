/*
 * A dialog with no title and a transparent window background that shows a progress bar and a
 * message. It cannot be cancelled, and its setters return the dialog so that calls can be chained
 * during a download.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

import java.util.Objects;

public class DownloadProgressDialog extends Dialog {

    public ProgressBar progressBar;
    public TextView messageView;

    public DownloadProgressDialog(Context context) {
        super(context);
        // The feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_instagram_download_progress);
        progressBar = findViewById(R.id.pgBar);
        messageView = findViewById(R.id.tvMessage);
        // Back presses and taps outside do not close it, so the caller has to dismiss it when the
        // work ends or fails.
        setCancelable(false);
    }

    public DownloadProgressDialog setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

    public DownloadProgressDialog setProgress(int progress) {
        // ProgressBar clamps the value to its range of 0 to its maximum.
        this.progressBar.setProgress(progress);
        return this;
    }
}
