package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeza.neon.photo.editor.R;

/**
 * Message dialog whose buttons and input field stay hidden until their setter gives them text.
 * Setters return this for chaining.
 */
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

    public final void initViews() {
        // Must come before setContentView, which adds the window content.
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_instagram_edit);
        // Back and outside taps are ignored, so the buttons or caller code close it.
        setCancelable(false);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        etValue = (EditText) findViewById(R.id.etValue);
        tvConfirm.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        etValue.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional, and the dialog dismisses after the callback either
                // way.
                if (InputDialog.this.listener != null) {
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
        listener = inputListener;
        return this;
    }

    public InputDialog setCancelText(String str) {
        tvCancel.setText(str);
        tvCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setConfirmText(String str) {
        tvConfirm.setText(str);
        tvConfirm.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * This also reveals the field. Until then, confirm still reports whatever text the hidden
     * field holds.
     */
    public InputDialog setInputText(String str) {
        etValue.setText(str);
        etValue.setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setMessage(String str) {
        tvMessage.setText(str);
        return this;
    }
}
