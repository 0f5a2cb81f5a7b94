/*
 * Plain Dialog base with a protected constructor, so only subclasses and code in this package can
 * create one.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    protected BaseDialog(Context context) {
        super(context);
    }
}
