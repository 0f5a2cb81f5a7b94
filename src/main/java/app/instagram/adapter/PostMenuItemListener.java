package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.application.MyApplication;
import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.Objects;

/**
 * Handles copy caption, delete, repost and share for one item. It returns true only when a share
 * intent, or a repost on API 24+, was started.
 */
public class PostMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final PostMenuClickListener clickListener;

    public PostMenuItemListener(PostMenuClickListener postMenuClickListener) {
        this.clickListener = postMenuClickListener;
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.menu_copy_caption:
                // Copies the title of every post whose path equals the item's id. With several
                // matches, the last one stays on the clipboard.
                for (int i = 0; i < this.clickListener.adapter.postItems.size(); i++) {
                    if (this.clickListener.adapter.postItems.get(i).getPath().equals(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).getId())) {
                        Objects.requireNonNull((ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", this.clickListener.adapter.postItems.get(i).getTitle()));

                        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case R.id.menu_delete:
                for (int i2 = 0; i2 < this.clickListener.adapter.postItems.size(); i2++) {
                    // Asks for confirmation first. DeletePostListener gets the index into
                    // postItems, not the adapter position.
                    if (this.clickListener.adapter.postItems.get(i2).getPath().equals(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).getId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
                        builder.setTitle(R.string.delete_post_title);
                        builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                        builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DeletePostListener(this, i2));
                        builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                        builder.show();
                    }
                }
                break;
            case R.id.menu_repost:
                File file = new File(this.clickListener.path);
                if (file.exists()) {
                    Context appContext = MyApplication.getAppContext();
                    StringBuilder sb = new StringBuilder();
                    String packageName = MyApplication.getAppContext().getPackageName();
                    String str = "";
                    sb.append(str + packageName);
                    sb.append(".provider");
                    FileProvider.getUriForFile(appContext, sb.toString(), file);
                    if (Build.VERSION.SDK_INT >= 24) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(MyApplication.getCurrentActivity().getPackageName());
                        sb2.append(str);
                        // The authority is the package name plus ".provider". It must match a
                        // FileProvider declared with that authority, or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), sb2.toString() + ".provider", file);
                        try {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).isVideo() ? "video/*" : "image/*");
                            // Targeting the Instagram package makes startActivity throw
                            // ActivityNotFoundException when that app is absent, which is caught
                            // below.
                            intent.setPackage("com.instagram.android");
                            intent.putExtra("android.intent.extra.STREAM", contentUri);
                            intent.addFlags(1);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else {
                        Uri fileUri = Uri.parse(new StringBuffer().append("file://").append(file.getAbsolutePath()).toString());
                        try {
                            Intent intent2 = new Intent("android.intent.action.SEND");
                            intent2.setType(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).isVideo() ? "video/*" : "image/*");
                            intent2.setPackage("com.instagram.android");
                            intent2.putExtra("android.intent.extra.STREAM", fileUri);
                            MyApplication.getCurrentActivity().startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.menu_share:
                File file2 = new File(this.clickListener.path);
                if (file2.exists()) {
                    Context appContext2 = MyApplication.getAppContext();
                    StringBuilder sb3 = new StringBuilder();
                    String packageName2 = MyApplication.getAppContext().getPackageName();
                    String str2 = "";
                    sb3.append(str2 + packageName2);
                    sb3.append(".provider");
                    Uri uri = FileProvider.getUriForFile(appContext2, sb3.toString(), file2);
                    Activity activity = MyApplication.getCurrentActivity();
                    // The share intent is built from the current activity, which must be non-null.
                    // Its type comes from the content resolver for the URI.
                    ShareCompat.IntentBuilder puff = ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity()));

                    puff.setStream(uri);
                    activity.startActivity(puff.getIntent().setAction("android.intent.action.SEND").setDataAndType(uri, MyApplication.getCurrentActivity().getContentResolver().getType(uri)).addFlags(1));
                    return true;
                }

                // Reached only when the file no longer exists.
                Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();

                break;
        }
        return false;
    }
}
