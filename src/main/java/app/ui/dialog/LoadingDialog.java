package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

import java.util.Objects;

/**
 * Non-cancelable, untitled dialog on a transparent window. Set messageView directly and dismiss it
 * from code.
 */
public class LoadingDialog extends Dialog {

    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(1);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_instagram_progress);
        messageView = (TextView) findViewById(R.id.tvMessage);
        setCancelable(false);
    }
}
