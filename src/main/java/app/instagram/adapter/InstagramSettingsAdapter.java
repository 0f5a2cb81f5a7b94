package app.instagram.adapter;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.notification.DownloadNotifier;
import app.prefs.AppPreferences;
import app.ui.dialog.InputDialog;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.insatgram.support.ServiceClipBoard;

import java.io.File;
import java.util.Objects;

/**
 * {@link RecyclerView.Adapter Adapter} to show the general settings and the advanced settings
 * of Instagram.
 */

public class InstagramSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * The type for the adapter's item that contains the general settings ({@value}).
     */
    private final static int TYPE_GENERAL = 0;
    /**
     * The type for the adapter's item that contains the advanced settings ({@value}).
     */
    private final static int TYPE_ADVANCED = 1;

    /**
     * Base constructor to instantiate a new {@link RecyclerView.Adapter Adapter} with the given
     * {@link Context}.
     *
     * @param context to type {@link Context} to get the application's resources and preferences.
     */
    public InstagramSettingsAdapter(Context context) {
        this.context = context;
        // One preferences instance and one shared editor are created here and reused by every
        // listener in this adapter.
        preferences = new AppPreferences(context);
        editor = preferences.edit();
        editor.apply();
    }

    /**
     * Always two rows: position 0 holds the general settings and position 1 holds the advanced
     * settings.
     */
    @Override
    public int getItemCount() {
        return 2; //The general settings and the advanced settings are the only layouts of the adapter
    }

    /**
     * Any position other than 0 maps to the advanced row, so onCreateViewHolder only ever receives
     * type 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            //If it's 0 that means returns the general settings which is part of a specific layout
            return TYPE_GENERAL;
        } else {
            //If it is another number that means returns the advanced settings which is part of a specific layout
            return TYPE_ADVANCED;
        }
    }

    /**
     * Each bind sets new listeners on the holder's views, which replace those set by an earlier
     * bind of the same holder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class, so the row type follows from what onCreateViewHolder
        // built for the view type.
        if (holder instanceof GeneralViewHolder) {

            //Show the folder destination, the saved one or the default
            String startAddress = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.address_file) + File.separator +
                    preferences.getString("app_folder_path", "InstaSaver");
            //Set the start folder to text view
            ((GeneralViewHolder) holder).folderText.setText(startAddress);

            ((GeneralViewHolder) holder).folderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Show the dialog to select a new destination
                    InputDialog inputDialog = new InputDialog(MyApplication.getCurrentActivity());
                    inputDialog.setMessage(MyApplication.getCurrentActivity().getString(R.string.storage_folder));
                    // The default "InstaSaver" is the same folder name used in the default path
                    // shown at bind time.
                    inputDialog.setInputText(preferences.getString(
                            "app_folder_path",
                            "InstaSaver"));
                    inputDialog.setConfirmText(MyApplication.getCurrentActivity().getString(R.string.save));
                    inputDialog.setCancelText(MyApplication.getCurrentActivity().getString(R.string.cancel));
                    inputDialog.setListener(new InputDialog.InputListener() {
                        @Override
                        public void onConfirm(String path) {
                            // After saving, the label shows the internal-storage string followed
                            // by the typed text, not the full path that bind builds.
                            String preStorage = context.getString(R.string.internal_storage);
                            editor.putString("app_folder_path", path).apply();
                            ((GeneralViewHolder) holder).folderText.setText(preStorage + path);
                        }

                        @Override
                        public void onCancel() {
                            //Nothing
                        }
                    });
                    inputDialog.show();
                }
            });

        } else if (holder instanceof AdvancedViewHolder) {

            // On a first bind the change listeners below are not attached yet, so restoring the
            // switches writes nothing. On a rebind the earlier listener fires and writes the same
            // value back. The defaults (false here, true for open_instagram) must match those read
            // in the listeners.
            if (preferences.getBoolean("notification_bar", false)) {
                ((AdvancedViewHolder) holder).notificationSwitch.setChecked(true);
            } else {
                ((AdvancedViewHolder) holder).notificationSwitch.setChecked(false);
            }
            if (preferences.getBoolean("open_instagram", true)) {
                ((AdvancedViewHolder) holder).instagramSwitch.setChecked(true);
            } else {
                ((AdvancedViewHolder) holder).instagramSwitch.setChecked(false);
            }

            ((AdvancedViewHolder) holder).notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row click toggles based on the stored value, not on the switch's current
                    // state.
                    if (preferences.getBoolean("notification_bar", false)) {
                        ((AdvancedViewHolder) holder).notificationSwitch.setChecked(false);
                        editor.putBoolean("notification_bar", false).apply();
                        // Turning the option off removes the notification posted with id 0.
                        Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                    } else {
                        ((AdvancedViewHolder) holder).notificationSwitch.setChecked(true);
                        editor.putBoolean("notification_bar", true).apply();
                        // The notification is shown only when auto_download is on (default true)
                        // and ServiceClipBoard is running.
                        if (preferences.getBoolean("auto_download", true)) {
                            if (isServiceRunning(ServiceClipBoard.class, context)) {
                                new DownloadNotifier(context).showDownloadNotification(MyApplication.getCurrentActivity().getString(R.string.auto_download),
                                        MyApplication.getCurrentActivity().getString(R.string.auto_download_enabled));
                            }
                        }
                    }

                }
            });

            ((AdvancedViewHolder) holder).notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The stored value follows the switch directly. Calls to setChecked from the
                    // row click also pass through here.
                    editor.putBoolean("notification_bar", isChecked).apply();
                    if (!isChecked) {
                        Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                    } else if (preferences.getBoolean("auto_download", true)) {
                        if (isServiceRunning(ServiceClipBoard.class, context)) {
                            new DownloadNotifier(context).showDownloadNotification(MyApplication.getCurrentActivity().getString(R.string.auto_download),
                                    MyApplication.getCurrentActivity().getString(R.string.auto_download_enabled));
                        }
                    }
                }
            });

            ((AdvancedViewHolder) holder).instagramLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (preferences.getBoolean("open_instagram", true)) {
                        ((AdvancedViewHolder) holder).instagramSwitch.setChecked(false);
                        editor.putBoolean("open_instagram", false).apply();
                        // Turning this option off also removes the notification with id 0.
                        Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
                    } else {
                        ((AdvancedViewHolder) holder).instagramSwitch.setChecked(true);
                        editor.putBoolean("open_instagram", true).apply();
                    }
                }
            });

            ((AdvancedViewHolder) holder).instagramSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    editor.putBoolean("open_instagram", isChecked).apply();
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        if (viewType == TYPE_GENERAL) {
            return new GeneralViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_general_settings, parent, false));
        } else if (viewType == TYPE_ADVANCED) {
            return new AdvancedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_advanced_settings, parent, false));
        }
        // Only reachable if getItemViewType returns something other than 0 or 1.
        throw new RuntimeException("There is no type that matches the type " + viewType + "!");
    }

    /**
     * The view holder to handle the layout used to set the general settings.
     */
    public class GeneralViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout folderLayout;
        public TextView folderText;

        public GeneralViewHolder(View itemView) {
            super(itemView);

            // Both ids must exist in the general settings layout; otherwise the fields stay null
            // and bind fails.
            folderLayout = itemView.findViewById(R.id.lltStorageFolder);
            folderText = itemView.findViewById(R.id.storage_txt_Folder);
        }
    }

    /**
     * The view holder to handle the layout used to set the advanced settings.
     */
    public class AdvancedViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout notificationLayout, instagramLayout;
        public SwitchCompat notificationSwitch, instagramSwitch;

        public AdvancedViewHolder(View itemView) {
            super(itemView);

            // All four ids must exist in the advanced settings layout that onCreateViewHolder
            // inflates.
            notificationLayout = itemView.findViewById(R.id.ltNotificationBarInstagram);
            instagramLayout = itemView.findViewById(R.id.lltInstagramOpen);
            notificationSwitch = itemView.findViewById(R.id.stNotificationBarInstagram);
            instagramSwitch = itemView.findViewById(R.id.stInstagramOpen);
        }
    }

    /**
     * Function to know if the given {@code serviceClass} is running in the background or not.
     *
     * @param serviceClass the class of the service to look for.
     * @param context      to get access to the application system service like {@link ActivityManager}.
     * @return {@code true} if the given {@code serviceClass} is running, otherwise {@code false}.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        //Get an instance of our ActivityManager
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //Loop through the running services to see if the given service is running
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            //When the service was found, return true. Otherwise, return false
            if (serviceClass.getName().equals(service.service.getClassName())) {
                // Matches on the fully qualified class name, and the first match ends the search.
                return true;
            }
        }
        // Also returned when the running-service list is empty.
        return false;
    }

}
