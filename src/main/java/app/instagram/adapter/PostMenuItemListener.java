/*
 * Carries out the popup menu actions for one saved media item: copy the post's caption, ask before
 * deleting the post, send the file to one fixed app package, or share the file through a system
 * share intent. The caption and delete actions find the post by matching its path against the id
 * of the media item at position - 1, while repost and share use the file path captured at bind
 * time. Files are offered to other apps through a FileProvider whose authority is the app's
 * package name plus ".provider".
 */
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

public class PostMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final PostMenuClickListener clickListener;

    public PostMenuItemListener(PostMenuClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Returns true only from the repost and share branches after starting an activity; copy
        // and delete still return false after acting.
        switch (menuItem.getItemId()) {
            case R.id.menu_copy_caption:
                for (int i = 0; i < this.clickListener.adapter.postItems.size(); i++) {
                    if (this.clickListener.adapter.postItems.get(i).getPath().equals(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).getId())) {
                        // Copies the post's title as plain text with an empty label; if several
                        // posts match, each is copied in turn and the last one stays in the
                        // clipboard.
                        Objects.requireNonNull((ClipboardManager) MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", this.clickListener.adapter.postItems.get(i).getTitle()));

                        Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case R.id.menu_delete:
                for (int i = 0; i < this.clickListener.adapter.postItems.size(); i++) {
                    if (this.clickListener.adapter.postItems.get(i).getPath().equals(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).getId())) {
                        // Shows one confirm dialog per matching post, each with a
                        // DeletePostListener holding that post's index; No just dismisses the
                        // dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
                        builder.setTitle(R.string.delete_post_title);
                        builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
                        builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new DeletePostListener(this, i));
                        builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
                        builder.show();
                    }
                }
                break;
            case R.id.menu_repost:
                File file = new File(this.clickListener.path);
                if (file.exists()) {
                    FileProvider.getUriForFile(MyApplication.getAppContext(), MyApplication.getAppContext().getPackageName() + ".provider", file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getPackageName() + ".provider", file);
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).isVideo() ? "video/*" : "image/*");
                            // Limiting the intent to one package makes startActivity throw
                            // ActivityNotFoundException when that app is absent, which is caught
                            // to show a message.
                            intent.setPackage("com.instagram.android");
                            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else {
                        Uri fileUri = Uri.parse("file://" + file.getAbsolutePath());
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(this.clickListener.adapter.mediaItems.get(this.clickListener.position - 1).isVideo() ? "video/*" : "image/*");
                            intent.setPackage("com.instagram.android");
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            MyApplication.getCurrentActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.menu_share:
                File shareFile = new File(this.clickListener.path);
                if (shareFile.exists()) {
                    Uri uri = FileProvider.getUriForFile(MyApplication.getAppContext(), MyApplication.getAppContext().getPackageName() + ".provider", shareFile);
                    Activity activity = MyApplication.getCurrentActivity();
                    ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity()));

                    shareBuilder.setStream(uri);
                    // Sends the ShareCompat intent as ACTION_SEND with the uri as both stream and
                    // data, its type from the content resolver, and a read grant for the receiving
                    // app.
                    activity.startActivity(shareBuilder.getIntent().setAction(Intent.ACTION_SEND).setDataAndType(uri, MyApplication.getCurrentActivity().getContentResolver().getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return true;
                }

                // Reached only when the file to share does not exist.
                Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();

                break;
        }
        return false;
    }
}
