/*
 * A dialog with no title and a transparent background that shows a message, and optionally an
 * input field plus confirm and cancel buttons. Each optional view starts hidden and is shown only
 * when its setter is called, so a dialog built with only setMessage has no button and the user
 * cannot close it. Either button reports to the listener, if one is set, and then dismisses the
 * dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

public class InputDialog extends Dialog {

    public EditText etValue;
    public InputListener listener;
    public TextView tvCancel;
    public TextView tvConfirm;
    public TextView tvMessage;

    public interface InputListener {
        void onCancel();

        void onConfirm(String value);
    }

    public InputDialog(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs from the constructor. Being final, it cannot be overridden by a subclass whose own
     * fields would not yet be set at that point.
     */
    public final void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_instagram_edit);
        setCancelable(false);
        tvMessage = findViewById(R.id.tvMessage);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvCancel = findViewById(R.id.tvCancel);
        etValue = findViewById(R.id.etValue);
        tvConfirm.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        etValue.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputDialog.this.listener != null) {
                    // The text is read at click time, so edits the user makes after setInputText
                    // are passed on.
                    InputDialog.this.listener.onConfirm(InputDialog.this.etValue.getText().toString());
                }
                InputDialog.this.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputDialog.this.listener != null) {
                    InputDialog.this.listener.onCancel();
                }
                InputDialog.this.dismiss();
            }
        });
    }

    public InputDialog setListener(InputListener inputListener) {
        // Passing null is allowed; both buttons then only dismiss.
        listener = inputListener;
        return this;
    }

    public InputDialog setCancelText(String text) {
        tvCancel.setText(text);
        tvCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        tvConfirm.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setInputText(String text) {
        etValue.setText(text);
        etValue.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setMessage(String text) {
        tvMessage.setText(text);
        return this;
    }
}
