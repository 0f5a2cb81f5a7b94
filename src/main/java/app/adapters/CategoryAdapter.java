/*
 * Shows a list of image file paths as cards, each loaded with Glide, and wires three taps on each
 * card. The preview opens a viewer activity with the whole path list and the tapped index. Share
 * sends the file through a chooser. Delete asks for confirmation before removing the file. The
 * adapter holds the caller's own list, so deletions shrink that same list, and it shows or hides
 * the caller's empty view as the list runs out. The static helpers just forward to the instance
 * and are what the click handlers call.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lormeza.neon.photo.editor.activity.CreationViewerActivityCategory;
import com.bumptech.glide.Glide;
import com.lormeza.neon.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of saved images with open, share and delete on each row.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    // Replaced by the constructor's list, so the caller and the adapter share one list object, and
    // removals here show up in the caller's list too.
    public ArrayList<String> paths = new ArrayList<String>();
    public Context context;
    // Passed to the viewer unchanged as the "isFromMain" extra.
    public String sourceTag;
    // Made visible after a delete leaves the list empty and hidden after any other successful
    // delete; nothing else in this class touches it.
    public RelativeLayout emptyView;

    public CategoryAdapter(Context appContext, ArrayList<String> arrayList,String sourceTag,RelativeLayout emptyView) {
        this.context = appContext;
        this.paths = arrayList;
        this.sourceTag = sourceTag;
        this.emptyView = emptyView;
        // Ids come from getItemId, which returns the position, so an item's id changes when an
        // earlier item is deleted.
        setHasStableIds(true);
    }

    public static void confirmDelete(CategoryAdapter categoryAdapter, int pos, File file) {
        categoryAdapter.showDeleteDialog(pos,file);
    }

    public static Context getContext(CategoryAdapter categoryAdapter) {
        return categoryAdapter.context;
    }

    public static ArrayList getPaths(CategoryAdapter adapter) {
        return adapter.paths;
    }

    // Rewritten on each bind, so it holds the path of the last row bound; the share and delete
    // handlers fetch their file by position instead.
    public String currentPath;

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        // position is captured by the listeners below. Because deletes call notifyDataSetChanged,
        // every visible row is rebound and captures its current index again.
        currentPath = paths.get(position);
        Glide.with(context).load(currentPath)
                .into(holder.previewImage);
        holder.previewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryAdapter.getContext(CategoryAdapter.this), CreationViewerActivityCategory.class);
                // The full path list goes along with the index under "id", so the viewer gets
                // every image plus the one that was tapped.
                intent.putExtra("arr_list", CategoryAdapter.getPaths(CategoryAdapter.this));
                intent.putExtra("id", position);
                intent.putExtra("isFromMain", sourceTag);
                CategoryAdapter.getContext(CategoryAdapter.this).startActivity(intent);
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TagShare", "path : " + currentPath);
                String appName = CategoryAdapter.getContext(CategoryAdapter.this).getResources().getString(R.string.app_name);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                // The text is the app name followed by a store link built from the package name;
                // the subject is the app name alone.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ((appName + " Try it NOW! https://play.google.com/store/apps/details?id="+CategoryAdapter.getContext(CategoryAdapter.this).getApplicationContext().getPackageName())));
                Uri screenshotUri;
                // API 19 and below get a plain file URI. Newer versions go through FileProvider,
                // whose getUriForFile throws IllegalArgumentException unless a provider with
                // authority "<package>.provider" covers that file.
                if(Build.VERSION.SDK_INT<=19) {
                    screenshotUri= Uri.fromFile(new File((String) CategoryAdapter.getPaths(CategoryAdapter.this).get(position)));
                }else{
                    screenshotUri = FileProvider.getUriForFile(CategoryAdapter.getContext(CategoryAdapter.this), CategoryAdapter.getContext(CategoryAdapter.this).getPackageName()+".provider",new File((String) CategoryAdapter.getPaths(CategoryAdapter.this).get(position)));
                }
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                CategoryAdapter.getContext(CategoryAdapter.this).startActivity(Intent.createChooser(sharingIntent, "Share Image"));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets both the index and the file, so it can delete the file first and
                // only then drop the index from the list.
                File file = new File((String) CategoryAdapter.getPaths(CategoryAdapter.this).get(position));
                CategoryAdapter.confirmDelete(CategoryAdapter.this, position, file);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.lormeza.neon.photo.editor.R.layout.open_gallery_adapter_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    public final void showDeleteDialog(final int pos, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, com.lormeza.neon.photo.editor.R.style.AppDialogMain);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to Delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("TagPathForDelete", "path : "+file.getAbsolutePath());
                // A failed delete says so and keeps the entry in paths.
                if (!file.delete()) {
                    Toast.makeText(context, "Delete failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e("TagDeleteData", "pos : "+pos);
                // paths is a raw ArrayList and pos an int, so this removes by index. For example,
                // deleting at pos 2 from five paths leaves four, and the rebind from
                // notifyDataSetChanged moves the later rows down by one.
                CategoryAdapter.getPaths(CategoryAdapter.this).remove(pos);
                notifyDataSetChanged();
                // The media scanner is told about the removed path so the system media store can
                // update its entry; no completion callback is passed.
                MediaScannerConnection.scanFile(CategoryAdapter.getContext(CategoryAdapter.this), new String[]{file.getAbsolutePath()}, new String[]{"image/*"}, null);
                dialog.dismiss();
                // The size is read after removal, so deleting the only remaining path gives 0 and
                // shows the empty view.
                if (CategoryAdapter.getPaths(CategoryAdapter.this).size() <=0) {
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // Caches the child views of the inflated card by id, once per holder.
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView previewImage;
        public ImageView shareButton;
        public ImageView deleteButton;
        public CardView cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            previewImage = (ImageView) itemView.findViewById(com.lormeza.neon.photo.editor.R.id.gallery_image_preview_item);
            shareButton = (ImageView) itemView.findViewById(com.lormeza.neon.photo.editor.R.id.ivShareImage);
            deleteButton = (ImageView) itemView.findViewById(com.lormeza.neon.photo.editor.R.id.ivDeleteImage);
            cardView = (CardView) itemView.findViewById(com.lormeza.neon.photo.editor.R.id.card_view);

        }
    }

}
