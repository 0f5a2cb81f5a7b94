/*
 * A full-screen, swipeable, zoomable viewer over a list of image paths. The list is copied from
 * ActivityMainScreen.createdImagePaths or MyCreationActivity.imagePaths depending on the
 * isFromMain extra, and viewing starts at the position in the id extra. currentPosition follows
 * the selected page and is what delete and every share action act on. Sharing sends the current
 * image through ACTION_SEND. Delete removes the file and its list entry and rebuilds the pager.
 * Back reopens whichever screen the viewer came from.
 */
package com.lormeza.neon.photo.editor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.photo.util.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdRequest;
import com.lormeza.neon.photo.editor.R;
import com.google.android.gms.ads.AdView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CreationViewerActivity extends AppCompatActivity
				implements View.OnClickListener
{
	private Toolbar								toolbar;
	private ImageView							fbShareButton;
	private ImageView							whatsAppShareButton;
	private ImageView							instaShareButton;
	private ImageView							moreShareButton;
	/**
	 * A copy of the source list, so deleting here does not change the list held by the screen that
	 * opened this one.
	 */
	public ArrayList<String>					imagePaths;
	private ViewPager							viewPager;
	private File								currentFile;
	/**
	 * Starts from the id extra and follows swipes through onPageSelected; delete and share both
	 * read it.
	 */
	private int									currentPosition						= 0;
	/**
	 * Set from the isFromMain extra; picks both the source list and where back leads.
	 */
	private boolean								fromMain;
	/**
	 * Uses the View-based instantiateItem and destroyItem overloads. Each page object is the
	 * inflated view itself, which is why isViewFromObject compares by identity. getCount reads
	 * imagePaths live, so after a removal the adapter has to be set again for the pager to notice.
	 */
	PagerAdapter								pagerAdapter						= new PagerAdapter() {
		public Object instantiateItem(View container, int position) {
			View view = LayoutInflater.from(CreationViewerActivity.this).inflate(
							R.layout.photo, null);
			view.setTag(CreationViewerActivity.this.imagePaths.get(position));
			((ViewPager) container).addView(view);
			ImageViewTouch imageViewTouch = (ImageViewTouch) view.findViewById(R.id.photo);
			imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			RequestBuilder<Drawable> requestBuilder = Glide.with(CreationViewerActivity.this)
					.load(CreationViewerActivity.this.imagePaths.get(position));
			// The loading drawable is shown as a thumbnail until the full file has loaded.
			requestBuilder.thumbnail(Glide.with(CreationViewerActivity.this)
					.load(R.drawable.loading));
			requestBuilder.into(imageViewTouch);
			return view;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getCount() {
			return CreationViewerActivity.this.imagePaths.size();
		}
	};
	
	/**
	 * bindViews must run first, since setupViews and setListeners use the bound views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager);
		if (ImageUtils.enabled) {
			loadAd();
		}
		bindViews();
		setupViews();
		setListeners();
	}

	private void loadAd(){
		AdView adView= (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);


	}


	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image_preview, menu);
		return true;
	}

	public boolean onMenuOpened(int featureId, Menu menu) {

		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * On Ok, deletes the file at currentPosition, drops it from the list, rebuilds the pager and
	 * passes the path to the media scanner; if that empties the list it opens the main screen.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder alertDialogBuilder =
						new AlertDialog.Builder(this,R.style.AppAlertDialog);

		alertDialogBuilder.setTitle("Delete");
		alertDialogBuilder
						.setMessage("Are you sure you want to Delete this Photo?");
		alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// currentPosition can be one past the end; for example, with 3 paths and position
				// 3 it steps back to 2 before indexing.
				if (CreationViewerActivity.this.imagePaths
								.size() == CreationViewerActivity.this.currentPosition)
				{
					CreationViewerActivity.this.currentPosition = CreationViewerActivity.this.currentPosition - 1;
				}
				CreationViewerActivity.this.currentFile = new File(
								CreationViewerActivity.this.imagePaths
												.get(CreationViewerActivity.this.currentPosition));
				// If the file cannot be deleted, the list and pager are left untouched.
				if (!CreationViewerActivity.this.currentFile.delete()) {
					Toast.makeText(CreationViewerActivity.this, "Delete failed", Toast.LENGTH_SHORT).show();
					return;
				}
				CreationViewerActivity.this.imagePaths
								.remove(CreationViewerActivity.this.currentPosition);
				// Setting the adapter again makes the pager rebuild its pages from the shortened
				// list.
				CreationViewerActivity.this.viewPager
								.setAdapter(CreationViewerActivity.this.pagerAdapter);
				// the last image was deleted, go back to the main screen
				if (CreationViewerActivity.this.currentPosition == 0
								&& CreationViewerActivity.this.imagePaths.size() < 1)
				{
					dialog.dismiss();
					try {
						Thread.sleep(50);
						CreationViewerActivity.this.leaveAfterLastDelete();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				CreationViewerActivity.this.viewPager
								.setCurrentItem(CreationViewerActivity.this.currentPosition);
				dialog.dismiss();
				// The deleted path is passed to the media scanner so the device's media index
				// updates its entry for it.
				MediaScannerConnection.scanFile(CreationViewerActivity.this,
								new String[] { CreationViewerActivity.this
												.currentFile.getPath() },
								new String[] { "image/jpeg" }, null);
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Every item, handled or not, is reported as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_delete:
			showDeleteDialog();
			break;
		}
		return true;
	}
	
	private void setListeners() {
		this.fbShareButton.setOnClickListener(this);
		this.instaShareButton.setOnClickListener(this);
		this.moreShareButton.setOnClickListener(this);
		this.whatsAppShareButton.setOnClickListener(this);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}

			// Keeps currentPosition on the page the user has swiped to.
			public void onPageSelected(int position) {
				CreationViewerActivity.this.currentPosition = position;
			}
		});
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				CreationViewerActivity.this.onBackPressed();
			}
		});
	}
	
	private void bindViews() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar_viewPager);
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.fbShareButton = (ImageView) findViewById(R.id.imgFbShare);
		this.whatsAppShareButton = (ImageView) findViewById(R.id.imgWhatsAppShare);
		this.instaShareButton = (ImageView) findViewById(R.id.imgInstashare);
		this.moreShareButton = (ImageView) findViewById(R.id.imgMoreShare);
	}
	
	/**
	 * Copies the source list element by element; fromMain must already be set, and the chosen
	 * static list must be non-null.
	 */
	protected void initImagePaths() {
		this.imagePaths = new ArrayList();
		int i;
		if (this.fromMain) {
			for (i = 0; i < ActivityMainScreen.createdImagePaths.size(); i++) {
				this.imagePaths.add(ActivityMainScreen.createdImagePaths.get(i));
			}
			return;
		}
		for (i = 0; i < MyCreationActivity.imagePaths.size(); i++) {
			this.imagePaths.add(MyCreationActivity.imagePaths.get(i));
		}
	}
	
	private void setupViews() {
		int i;
		// Must be read before setCurrentItem below; getInt returns 0 when the extras lack id.
		this.currentPosition = getIntent().getExtras().getInt("id");

		// Read before initImagePaths, which uses it to pick the source list.
		this.fromMain = getIntent().getBooleanExtra("isFromMain", false);
		initImagePaths();
		// Keeps two pages on each side of the current one alive, so their images are not loaded
		// again on short swipes.
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setCurrentItem(this.currentPosition);
		this.toolbar.setTitle("Share Image");
		this.toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		this.toolbar.setNavigationIcon(getResources().getDrawable(
						R.drawable.icon_back));
		// The toolbar's title is a TextView child, and each such child gets the Arial typeface.
		for (i = 0; i < this.toolbar.getChildCount(); i++) {
			View view = this.toolbar.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTypeface(ImageUtils.loadArialTypeface(
								this));
			}
		}
		setSupportActionBar(this.toolbar);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * turned into false.
	 */
	private boolean isAppInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Builds an ACTION_SEND with the app name as subject, a text line with the store link for this
	 * package, and the current image as the stream. It is only started, restricted to packageName,
	 * when that app is installed; otherwise a toast asks the user to install appName.
	 */
	public void shareToApp(String packageName, String appName) {
		String subject = getResources().getString(R.string.app_name);
		Intent shareIntent = new Intent("android.intent.action.SEND");
		shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
		shareIntent.putExtra(
						"android.intent.extra.TEXT",
						getString(R.string.app_name)
										+ " Try it NOW! https://play.google.com/store/apps/details?id="
										+ getApplicationContext().getPackageName());
		// Same one-past-the-end guard as in delete: with 3 paths and position 3, the image at 2 is
		// shared.
		if (this.imagePaths.size() == this.currentPosition) {
			this.currentPosition--;
		}
		// Up to API 19 a plain file Uri is shared; later versions go through FileProvider with the
		// authority "<package>.provider", which has to match a provider declared by the app.
		Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? Uri.fromFile(new File(
				this.imagePaths.get(this.currentPosition))) : FileProvider.getUriForFile(
				this, getApplicationContext().getPackageName()
										+ ".provider", new File(this.imagePaths
										.get(this.currentPosition)));
		shareIntent.setType("image/jpg");
		shareIntent.putExtra("android.intent.extra.STREAM", uri);
		if (isAppInstalled(packageName, this)) {
			shareIntent.setPackage(packageName);
			// The chooser still appears, but limited to the target app's activities.
			startActivity(Intent.createChooser(shareIntent, "Share Image"));
			return;
		}
		Toast.makeText(getApplicationContext(),
						"Please Install " + appName, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs when the last image is deleted: opens the main screen and finishes.
	 */
	protected void leaveAfterLastDelete() {
		Intent intent = new Intent(this, ActivityMainScreen.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts a new instance of the screen this viewer came from rather than returning through the
	 * back stack, then finishes.
	 */
	public void onBackPressed() {
		Intent intent;
		if (this.fromMain) {
			intent = new Intent(this, ActivityMainScreen.class);
		} else {
			intent = new Intent(this, MyCreationActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * The three brand buttons differ only in the package and name passed to shareToApp.
	 */
	public void onClick(View v) {
		String appName;
		String appPackage;
		switch (v.getId()) {
		case R.id.imgFbShare:
			appPackage = "com.facebook.katana";
			appName = "Facebook";
			shareToApp(appPackage, appName);
			return;
		case R.id.imgWhatsAppShare:
			appPackage = "com.whatsapp";
			appName = "Whatsapp";
			shareToApp(appPackage, appName);
			return;
		case R.id.imgInstashare:
			appPackage = "com.instagram.android";
			appName = "Instagram";
			shareToApp(appPackage, appName);
			return;
		case R.id.imgMoreShare:
			// The more button builds the same intent but sets no package and makes no install
			// check, so the chooser offers every app that accepts it.
			if (this.imagePaths.size() == this.currentPosition) {
				this.currentPosition--;
			}
			String subject = getResources().getString(R.string.app_name);
			Intent shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
			shareIntent.putExtra(
							"android.intent.extra.TEXT",
							getString(R.string.app_name)
											+ " Try it NOW! https://play.google.com/store/apps/details?id="
											+ getApplicationContext().getPackageName());
			Uri uri = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? Uri.fromFile(new File(this.imagePaths
					.get(this.currentPosition))) : FileProvider.getUriForFile(
					this, getApplicationContext().getPackageName()

									+ ".provider", new File(this.imagePaths.get(this.currentPosition)));
			shareIntent.setType("image/jpg");
			shareIntent.putExtra("android.intent.extra.STREAM", uri);
			startActivity(Intent.createChooser(shareIntent, "Share Image"));


			return;
		default:
			return;
		}


	}
}
