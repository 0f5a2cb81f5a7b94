package app.ui.dialog;

import android.app.Dialog;

public class BaseDialog extends Dialog {

    /**
     * Only the protected constructor exists, so instances come from subclasses.
     */
    protected BaseDialog() {
        super(null);
    }
}
