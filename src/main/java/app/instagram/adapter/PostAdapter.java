/*
 * Shows saved posts in a RecyclerView as one header row followed by one row per DownloadItem, so
 * every post handler reads posts.get(position - 1). Each post row gets its own
 * PostMediaPagerAdapter over the post's items and wires buttons that act on the item the pager
 * currently shows: share, repost to the Instagram app, set as wallpaper, copy caption and delete.
 * Deleting a post removes its database row, then the list entry, then its media and thumbnail
 * files. getItemCount also switches the hosting activity's static content and empty views, so
 * those static views must be set before the list first asks for a count.
 */
package app.instagram.adapter;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.instagram.database.DatabaseHelper;
import app.model2.DownloadItem;

import com.application.MyApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lormeza.neon.photo.editor.R;
import com.dalbetia.insatgram.activity.MainActivitySaverInstagram;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Backing list, also handed to each row's pager adapter; index i here is adapter position i +
	 * 1 because of the header.
	 */
	public ArrayList<DownloadItem> posts;
	/**
	 * The header's grid button calls this directly, so it must be set through setListener before
	 * the header can be clicked.
	 */
	public HeaderClickListener listener;
	/**
	 * Holds only the connection opened by the latest delete confirmation, which closes it again in
	 * the same call.
	 */
	public SQLiteDatabase database;

	public PostAdapter(ArrayList<DownloadItem> posts) {
		this.posts = posts;
	}

	@Override
	public int getItemCount() {
		// Runs on every count query, so the content or empty views always follow the current list
		// size; with zero posts the empty views show, yet the count below is still 1 for the
		// header.
		if(posts.size() > 0) {
			MainActivitySaverInstagram.contentView.setVisibility(View.VISIBLE);
			MainActivitySaverInstagram.contentLayout.setVisibility(View.VISIBLE);
			MainActivitySaverInstagram.emptyView.setVisibility(View.GONE);
			MainActivitySaverInstagram.emptyLayout.setVisibility(View.GONE);
		}else{
			MainActivitySaverInstagram.contentView.setVisibility(View.GONE);
			MainActivitySaverInstagram.contentLayout.setVisibility(View.GONE);
			MainActivitySaverInstagram.emptyView.setVisibility(View.VISIBLE);
			MainActivitySaverInstagram.emptyLayout.setVisibility(View.VISIBLE);
		}
		// One extra row for the header at position 0: for 3 posts this returns 4.
		return posts.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and 1 is a post; onCreateViewHolder maps these same two numbers to
		// holder classes.
		return !isHeaderPosition(position) ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PostViewHolder) {
			// Shifts past the header: adapter position 1 binds posts.get(0).
			DownloadItem item = posts.get(position - 1);
			// A new pager adapter is built on each bind, so a recycled row starts over with its
			// new post's media.
			PostMediaPagerAdapter pagerAdapter = new PostMediaPagerAdapter(MyApplication.getInstance(), item.getItems(), posts);
			((PostViewHolder) holder).pager.setAdapter(pagerAdapter);
			((PostViewHolder) holder).dots.setViewPager(((PostViewHolder) holder).pager);

			// With a single item there is only one page, so the dots are hidden.
			if(item.getItems().size() == 1) ((PostViewHolder) holder).dots.setVisibility(View.GONE);
			else ((PostViewHolder) holder).dots.setVisibility(View.VISIBLE);

			// Objects.requireNonNull throws NullPointerException here if no current activity is
			// registered.
			Glide.with(Objects.requireNonNull(MyApplication.getCurrentActivity())).load(item.getThumbnail()).apply(RequestOptions.bitmapTransform(new RoundedCorners(1000))).into(((PostViewHolder) holder).userProfile);
			((PostViewHolder) holder).userName.setText(item.getUrl());
			((PostViewHolder) holder).caption.setText(item.getTitle());

			((PostViewHolder) holder).caption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row's caption toggles on its own state: expanded means no line limit.
					if(((PostViewHolder) holder).caption.getMaxLines() == Integer.MAX_VALUE) {
						((PostViewHolder) holder).caption.setMaxLines(3);
						((PostViewHolder) holder).caption.setEllipsize(TextUtils.TruncateAt.END);
					}else{
						((PostViewHolder) holder).caption.setMaxLines(Integer.MAX_VALUE);
						((PostViewHolder) holder).caption.setEllipsize(null);
					}
				}
			});

			((PostViewHolder) holder).deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));

			((PostViewHolder) holder).copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// requireNonNull makes a missing clipboard service fail at this line with
					// NullPointerException.
					ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(MyApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE));
					// The clip label is empty; only the caption text is copied.
					ClipData clip = ClipData.newPlainText("", item.getTitle());
					clipboard.setPrimaryClip(clip);
					Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.caption_copied), Toast.LENGTH_SHORT).show();
				}
			});

			((PostViewHolder) holder).wallpaperButton.setOnClickListener(new WallpaperClickListener(this, position, holder));

			((PostViewHolder) holder).repostButton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("WrongConstant")
				@Override
				public void onClick(View v) {
					// Takes the pager's current page, so the repost sends the item on screen;
					// position is the adapter position captured when the row was bound.
					File imgFile = new File(posts.get(position-1).getItems().get(((PostViewHolder) holder).pager.getCurrentItem()).getPath());
					if(imgFile.exists()){
						String packageName = MyApplication.getAppContext().getPackageName();
						FileProvider.getUriForFile(MyApplication.getAppContext(),
								packageName + ".provider", imgFile);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Uri uri = FileProvider.getUriForFile(
									MyApplication.getCurrentActivity(),
									MyApplication.getCurrentActivity().getPackageName() + ".provider",
									imgFile);
							try {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType(posts.get(position-1).getItems().get(((PostViewHolder) holder).pager.getCurrentItem()).isVideo() ? "video/*" : "image/*");
								// Limits the intent to the Instagram app package; if that app is
								// absent, startActivity throws ActivityNotFoundException and the
								// catch shows a message.
								share.setPackage("com.instagram.android");
								share.putExtra(Intent.EXTRA_STREAM, uri);
								share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								MyApplication.getCurrentActivity().startActivity(share);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
							}
						}else{
							Uri uri = Uri.parse("file://"+imgFile.getAbsolutePath());
							try {
								Intent share = new Intent(Intent.ACTION_SEND);
								share.setType(posts.get(position-1).getItems().get(((PostViewHolder) holder).pager.getCurrentItem()).isVideo() ? "video/*" : "image/*");
								share.setPackage("com.instagram.android");
								share.putExtra(Intent.EXTRA_STREAM, uri);
								MyApplication.getCurrentActivity().startActivity(share);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(MyApplication.getCurrentActivity(), R.string.instagram_not_found_msg, Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			});

			((PostViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("WrongConstant")
				@Override
				public void onClick(View v) {
					File imgFile = new File(posts.get(position-1).getItems().get(((PostViewHolder) holder).pager.getCurrentItem()).getPath());
					if(imgFile.exists()){
						String packageName = MyApplication.getAppContext().getPackageName();
						// The authority must match the provider declared for this app, package
						// name plus ".provider"; getUriForFile throws IllegalArgumentException for
						// a file outside the provider's configured paths.
						Uri outputFileUri = FileProvider.getUriForFile(MyApplication.getAppContext(),
								packageName + ".provider", imgFile);
						ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(Objects.requireNonNull(MyApplication.getCurrentActivity()));
						intentBuilder.setStream(outputFileUri);
						// The MIME type comes from the content resolver for this content URI, and
						// the read grant lets the receiving app open the file.
						MyApplication.getCurrentActivity().startActivity(intentBuilder.getIntent()
								.setAction(Intent.ACTION_SEND)
								.setDataAndType(outputFileUri, MyApplication.getCurrentActivity().getContentResolver().getType(outputFileUri))
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
					}else{
						// Sharing a missing file reports it with a toast, whereas the repost
						// button does nothing in that case.
						Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
					}
				}
			});

			((PostViewHolder) holder).userProfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = item.getUrl();
					// Treats the post's url field as the username and aims the _u/ link at the
					// Instagram app; when that app is absent, the catch opens the same profile as
					// a web link in any handler.
					Intent insta = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + username));
					insta.setPackage("com.instagram.android");
					try {
						MyApplication.getCurrentActivity().startActivity(insta);
					} catch (ActivityNotFoundException e) {
						MyApplication.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://instagram.com/" + item.getUrl())));
					}
				}
			});
		}else if (holder instanceof HeaderViewHolder){
			((HeaderViewHolder) holder).gridButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards the click to the listener set through setListener.
					listener.onHeaderClick();
				}
			});
			((HeaderViewHolder) holder).listButton.setBackgroundResource(R.drawable.insta_view_type_list_select_bg);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Mirrors getItemViewType: 1 inflates a post row, 0 the header row, and any other value
		// throws.
		if(viewType == 1) {
			return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_post, parent, false));
		}else if(viewType == 0) {
			return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_instagram_post_header, parent, false));
		}
		throw new RuntimeException("There is no type that matches the type " + viewType + "!");
	}

	// position 0 holds the header row
	public final boolean isHeaderPosition(int position) {
		return position == 0;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public PostAdapter setListener(HeaderClickListener listener) {
		this.listener = listener;
		return this;
	}

	public interface HeaderClickListener {
		void onHeaderClick();
	}

	/**
	 * Looks up a post row's views once per inflated row so each bind reuses them.
	 */
	public static class PostViewHolder extends RecyclerView.ViewHolder {

		public ViewPager pager;
		public DotsIndicator dots;
		public ImageView userProfile;
		public ImageView deleteButton;
		public ImageView copyButton;
		public ImageView wallpaperButton;
		public ImageView shareButton;
		public ImageView repostButton;
		public TextView userName;
		public TextView caption;

		public PostViewHolder(View view) {
			super(view);
			pager = view.findViewById(R.id.vwViewPager);
			dots = view.findViewById(R.id.indicator);
			userProfile = view.findViewById(R.id.ivUserProfile);
			deleteButton = view.findViewById(R.id.ivDelete);
			copyButton = view.findViewById(R.id.ivCopy);
			wallpaperButton = view.findViewById(R.id.ivSetWallpaper);
			shareButton = view.findViewById(R.id.ivShare);
			userName = view.findViewById(R.id.tvUserName);
			caption = view.findViewById(R.id.tvCaption);
			repostButton = view.findViewById(R.id.ivRepostInsta);
		}

	}

	/**
	 * Header row views; onBindViewHolder gives only gridButton a listener and sets listButton's
	 * background to its selected look.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout gridButton, listButton;
		public ImageView gridIcon, listIcon;

		public HeaderViewHolder(View view) {
			super(view);
			gridButton = view.findViewById(R.id.lltGrid);
			listButton = view.findViewById(R.id.lltList);
			gridIcon = view.findViewById(R.id.ivGrid);
			listIcon = view.findViewById(R.id.ivList);
		}

	}

	/**
	 * Keeps the post and the adapter position from bind time; the confirm step removes
	 * posts.get(position - 1).
	 */
	private static class DeleteClickListener implements View.OnClickListener {

		private final PostAdapter adapter;
		private final DownloadItem post;
		private final int position;

		DeleteClickListener(PostAdapter adapter, DownloadItem post, int position) {
			this.adapter = adapter;
			this.post = post;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The post is removed only when the user picks the positive button; the negative
			// button has no listener and just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
			builder.setTitle(R.string.delete_post_title);
			builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.delete_post));
			builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new ConfirmDeleteListener(this));
			builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
			builder.show();
		}

		private static class ConfirmDeleteListener implements DialogInterface.OnClickListener {

			private final DeleteClickListener owner;

			ConfirmDeleteListener(DeleteClickListener owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens a writable database on every confirmation, stores it on the adapter and closes
				// it once the row is gone.
				owner.adapter.database = new DatabaseHelper(MyApplication.getAppContext()).getWritableDatabase();
				// The post's getPath value is the id key of its posts table row, bound through the
				// ? placeholder.
				owner.adapter.database.execSQL("DELETE FROM posts WHERE id = ?", new Object[]{owner.post.getPath()});
				owner.adapter.database.close();
				// Removes by the bound position minus one; notifyDataSetChanged then rebinds every
				// row, giving each row fresh listeners with up-to-date positions.
				owner.adapter.posts.remove(owner.position - 1);
				owner.adapter.notifyDataSetChanged();

				// Runs after the list update, deleting each item's media file and thumbnail; null
				// or empty paths are skipped.
				for (int i = 0; i < owner.post.getItems().size(); i++) {
					if(owner.post.getItems().get(i).getPath() != null && !Objects.equals(owner.post.getItems().get(i).getPath(), "")) {
						new File(owner.post.getItems().get(i).getPath()).delete();
					}

					if(owner.post.getItems().get(i).getThumbnailPath()!= null && !Objects.equals(owner.post.getItems().get(i).getThumbnailPath(), "")) {
						new File(owner.post.getItems().get(i).getThumbnailPath()).delete();
					}
				}

				// Reports success without checking the results of File.delete.
				Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Keeps the holder so the pager's current page is read when the user acts, not when the row
	 * was bound.
	 */
	private static class WallpaperClickListener implements View.OnClickListener {

		private final PostAdapter adapter;
		private final int position;
		private final RecyclerView.ViewHolder holder;

		WallpaperClickListener(PostAdapter adapter, int position, RecyclerView.ViewHolder holder) {
			this.adapter = adapter;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// A video item only gets a toast; the confirmation dialog is shown for still images
			// only.
			if(adapter.posts.get(position-1).getItems().get(((PostViewHolder) holder).pager.getCurrentItem()).isVideo()){
				Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.set_video_wallpaper), Toast.LENGTH_SHORT).show();
			}else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getCurrentActivity(), R.style.AppAlertDialog);
				builder.setTitle(R.string.set_wallpaper_title);
				builder.setMessage(MyApplication.getCurrentActivity().getResources().getString(R.string.set_wallpaper));
				builder.setPositiveButton(MyApplication.getCurrentActivity().getString(R.string.yes), new WallpaperConfirmListener(this));
				builder.setNegativeButton(MyApplication.getCurrentActivity().getString(R.string.no), null);
				builder.show();
			}
		}

		private static class WallpaperConfirmListener implements DialogInterface.OnClickListener {

			private final WallpaperClickListener owner;

			WallpaperConfirmListener(WallpaperClickListener owner) {
				this.owner = owner;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resolves the file again from the pager's current page at the moment the user
				// confirms.
				File imgFile = new File(owner.adapter.posts.get(owner.position-1).getItems().get(((PostViewHolder) owner.holder).pager.getCurrentItem()).getPath());
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				WallpaperManager manager = WallpaperManager.getInstance(MyApplication.getAppContext());
				if (imgFile.exists()) {
					try {
						// setBitmap can throw IOException; that case shows a failure toast and
						// prints the stack trace.
						manager.setBitmap(myBitmap);
						Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.wallpaper_changed), Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.wallpaper_change_failed), Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					Toast.makeText(MyApplication.getCurrentActivity(), MyApplication.getCurrentActivity().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

}
