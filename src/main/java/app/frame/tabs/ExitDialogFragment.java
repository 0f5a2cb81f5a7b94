/*
 * A bottom sheet that asks the user to confirm leaving the app. onAttach stores the context,
 * onCreateView inflates the layout, bindViews finds the two buttons and two text views and fills
 * in the texts, and applyTypefaces then registers this fragment as their click listener and sets
 * the Arial typeface. The order matters: applyTypefaces reads the fields that bindViews assigns,
 * and the context it passes is set in onAttach, which runs before onCreateView. onClick dismisses
 * the sheet on No, and on Yes it also finishes the host activity's task.
 */
package app.frame.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.photo.util.ImageUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.lormeza.neon.photo.editor.R;

public class ExitDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public Button noButton, yesButton;
    public TextView titleView, messageView;
    public Context context;

    public final void bindViews(View view){
        noButton = (Button) view.findViewById(R.id.btnNo);
        yesButton = (Button) view.findViewById(R.id.btnYes);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);

        titleView.setText(getResources().getString(R.string.alert_title));
        messageView.setText(getResources().getString(R.string.alert_message));
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottomDialog style here because setStyle has to run before the dialog is
        // created.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit_bottom_sheet, container, false);
        bindViews(view);
        applyTypefaces();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void applyTypefaces(){
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        yesButton.setTypeface(ImageUtils.loadArialTypeface(context));
        noButton.setTypeface(ImageUtils.loadArialTypeface(context));

        titleView.setTypeface(ImageUtils.loadArialTypeface(context));
        messageView.setTypeface(ImageUtils.loadArialTypeface(context));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnNo:{
                dismiss();
                break;
            }
            // finishAffinity closes the host activity and the activities beneath it in the task
            // that share its affinity, so Yes leaves the app's screens rather than only this
            // sheet.
            case R.id.btnYes:{
                dismiss();
                getActivity().finishAffinity();
                break;
            }
        }
    }
}
