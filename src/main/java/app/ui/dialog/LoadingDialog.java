/*
 * A dialog with no title and a transparent background that shows the dialog_instagram_progress
 * layout. Callers set its text directly through the public messageView.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

import java.util.Objects;

public class LoadingDialog extends Dialog {

    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_instagram_progress);
        messageView = findViewById(R.id.tvMessage);
        // It cannot be cancelled, so it closes only when code dismisses it.
        setCancelable(false);
    }
}
